/*
 * Local file helpers for cache sizes, deletion, copying and turning a picked Uri into a readable
 * File. Sizes come from a recursive walk, and deletion removes children before their folder. Both
 * copy paths share one buffered loop that closes the output stream, while the callers close the
 * input. getFileFromUri tries the cheapest source first: a plain path, then the media store's DATA
 * column, and only then a copy of the bytes into a "picked" folder under the app's files
 * directory.
 */
package com.eldero.android.platform.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Total size of the files under folder (or of the file itself), in megabytes. */
    public static double getFolderSize(File folder) {
        // Bytes are divided by 1048576, so a 3145728-byte folder reports 3.0.
        return sizeInBytes(folder) / (1024.0 * 1024.0);
    }

    private static long sizeInBytes(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles is null for an unreadable folder, which then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeInBytes(child);
            }
        }
        return size;
    }

    /** Deletes the folder at path with everything in it; a missing path is left alone. */
    public static void deleteFolder(String path) {
        if (path == null) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a folder that is not empty. For a plain
        // file or a missing path, listFiles is null and only the final delete runs; its result is
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * The local file behind uri: a file: uri's path, the file that the media store names for a
     * content: uri, or else a copy of the uri's content in the app's files dir.
     */
    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        // A Uri without a scheme is treated as a bare path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return new File(uri.getPath());
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 when the provider has no DATA column.
                String path = index >= 0 ? cursor.getString(index) : null;
                // A row whose path no longer exists falls through to the copy below.
                if (path != null && new File(path).exists()) {
                    return new File(path);
                }
            }
        } catch (RuntimeException e) {
            // no media store row: fall back to copying the content
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String name = uri.getLastPathSegment();
        if (StringUtils.isEmpty(name)) {
            name = "picked";
        }
        File dir = new File(context.getFilesDir(), "picked");
        dir.mkdirs();
        // getName keeps only the last name, so a segment such as "a/b.jpg" becomes "b.jpg" inside
        // dir. An earlier copy with the same name is overwritten.
        File target = new File(dir, new File(name).getName());
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            // copy closes the output stream, and this finally closes the input.
            copy(in, new FileOutputStream(target));
        } finally {
            in.close();
        }
        return target;
    }

    /** Copies the file src to dst (creating dst's folder); 0 on success, -1 on failure. */
    public static int copyFile(String src, String dst) {
        try {
            File target = new File(dst);
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            InputStream in = new FileInputStream(src);
            try {
                copy(in, new FileOutputStream(target));
            } finally {
                in.close();
            }
            return 0;
        } catch (IOException e) {
            // Covers FileNotFoundException from a missing src or an unwritable dst, as well as
            // read and write failures.
            return -1;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // Copies in 8 KB chunks. read returns -1 only at the end of the stream.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }

    /**
     * The file's size in megabytes as a plain decimal text (500 KB gives "0.48828125"), which the upload plugin
     * parses and compares with its limit in kilobytes divided by 1024.
     */
    public static String getFileSize(File file) {
        return String.valueOf(file.length() / (1024.0 * 1024.0));
    }

    /** Creates the folder at path (and its parents) when it does not exist. */
    public static void createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
