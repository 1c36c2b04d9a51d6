/*
 * Sets up, in init, the static folder paths and server addresses that the rest of the app reads.
 * Every field except the two menu sizes stays null until init runs, so readers rely on init having
 * been called first. init creates the folder tree, then builds BASE_URL and UPLOAD_URL from values
 * it has just set, and calls ImageLoader.init last, after all folders exist.
 */
package com.eldero.android.platform.config;

import android.content.Context;

import com.eldero.android.R;
import com.eldero.android.platform.utils.ImageLoader;

import java.io.File;

/**
 * App-wide settings: the local folders (set by init) and the server's addresses.
 * Layout under the app's external files dir (internal files dir when there is none):
 * cache/ (cacheDir, the size the left menu shows) holding data/, image/, file/, thumb/ and
 * temp/ (the folders its clear deletes); temp/upload/ is SAVE_DIR. Every folder ends with "/".
 */
public class AppConfig {
    /** Root of the cache the left menu measures. */
    public static String cacheDir;
    /** Per-item saved data ("res<column>/info<id>/"). */
    public static String dataDir;
    /** Universal-Image-Loader's disk cache. */
    public static String imageDir;
    /**
     * These are siblings of dataDir under cacheDir; SAVE_DIR lies inside tempDir.
     */
    public static String fileDir;
    public static String thumbDir;
    public static String tempDir;
    /** Where the web pages' picked pictures are recompressed before upload. */
    public static String SAVE_DIR;
    /**
     * The local base of the per-item saved data: the same folder as dataDir (InfoListAdapter
     * builds from BASE_URL the path that InfoListAdapter2 builds from dataDir).
     */
    public static String BASE_URL;
    /** The server, from the string resource server_url (ends with "/"). */
    public static String SERVER_URL;
    /** The web pages' picture upload. */
    public static String UPLOAD_URL;
    /** Text size of the home screen's bottom tabs, in sp. */
    public static float MENU_TEXT_SIZE = 12f;
    /** Icon size of the home screen's bottom tabs, in dp. */
    public static float MENU_ICON_SIZE = 24f;

    /**
     * Sets the folders of the app packageName under its files dir and creates them, reads the
     * server address, and sets up the picture loader on those folders.
     */
    public static void init(String packageName, Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // dir then holds the same tree.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        cacheDir = mkdir(new File(root, "cache"));
        // mkdir's trailing "/" does not disturb new File(parent, child), which joins the two into
        // one path.
        dataDir = mkdir(new File(cacheDir, "data"));
        imageDir = mkdir(new File(cacheDir, "image"));
        fileDir = mkdir(new File(cacheDir, "file"));
        thumbDir = mkdir(new File(cacheDir, "thumb"));
        tempDir = mkdir(new File(cacheDir, "temp"));
        SAVE_DIR = mkdir(new File(tempDir, "upload"));
        // This copies the string and does not link the two fields: changing dataDir later leaves
        // BASE_URL on the old path.
        BASE_URL = dataDir;
        SERVER_URL = context.getString(R.string.server_url);
        UPLOAD_URL = SERVER_URL + "upload";
        ImageLoader.init(context);
    }

    /**
     * Creates dir and any missing parents, then returns its absolute path plus "/". mkdirs returns
     * false both for a folder that already exists and for one it could not make, and the path is
     * returned either way.
     */
    private static String mkdir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
