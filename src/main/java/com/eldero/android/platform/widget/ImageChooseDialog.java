/*
 * A dialog on the shared media-choice layout with the file row hidden, leaving camera, album and
 * cancel. Every tap dismisses the dialog first. Camera and album then start an activity through
 * the Cordova interface under their own request codes. The camera path first stores its output
 * file in the static photoFile, which the plugin can read when the result arrives, because the
 * file is chosen here before the camera starts. The static helpers are shared with
 * VideoAndPicDialog.
 */
package com.eldero.android.platform.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;

import com.eldero.android.R;
import com.eldero.android.platform.config.AppConfig;
import com.eldero.android.platform.utils.FileUtils;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.io.File;

/**
 * "拍照" / "从相册选择" / "取消" for a web page's image choice. The chosen activity is started
 * through the plugin's CordovaInterface, so its result goes to the plugin's onActivityResult.
 */
public class ImageChooseDialog extends Dialog implements View.OnClickListener {

    /**
     * These request codes let onActivityResult tell album results from camera results.
     */
    public static final int PICK_IMAGES_REQUEST = 201;
    public static final int TAKE_PHOTO_REQUEST = 202;
    /** Where the last photo taken is written (in AppConfig.SAVE_DIR). */
    public static File photoFile;

    private final CordovaPlugin plugin;
    private final CordovaInterface cordova;

    public ImageChooseDialog(Activity activity, CordovaPlugin plugin, CordovaInterface cordova) {
        super(activity);
        this.plugin = plugin;
        this.cordova = cordova;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_media);
        // The row and its divider are both hidden, so no stray line remains.
        findViewById(R.id.dialog_choose_file).setVisibility(View.GONE);
        findViewById(R.id.dialog_choose_file_divider).setVisibility(View.GONE);
        findViewById(R.id.dialog_choose_camera).setOnClickListener(this);
        findViewById(R.id.dialog_choose_album).setOnClickListener(this);
        findViewById(R.id.dialog_choose_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before any activity starts; the cancel button does only this.
        dismiss();
        if (v.getId() == R.id.dialog_choose_camera) {
            // photoFile is replaced on each camera tap, so it always names the latest capture
            // target.
            photoFile = newPhotoFile();
            cordova.startActivityForResult(plugin, captureIntent(getContext(), photoFile), TAKE_PHOTO_REQUEST);
        } else if (v.getId() == R.id.dialog_choose_album) {
            cordova.startActivityForResult(plugin, pickImageIntent(), PICK_IMAGES_REQUEST);
        }
    }

    /** A new file name for a photo in AppConfig.SAVE_DIR (the directory is made when missing). */
    static File newPhotoFile() {
        FileUtils.createDirectory(AppConfig.SAVE_DIR);
        // The name is built from the current millisecond time.
        return new File(AppConfig.SAVE_DIR, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * The camera, writing its photo into the file through the app's FileProvider (a file: Uri
     * handed to another app throws FileUriExposedException from Android 7 on).
     */
    static Intent captureIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority must match a FileProvider declared for the app, or getUriForFile throws
        // IllegalArgumentException.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        // Lets the camera app write to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /** The gallery, answering with the picked image's Uri. */
    static Intent pickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits picking to image rows of external media. The result is a content: Uri, which
        // FileUtils.getFileFromUri can turn into a File.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
}
