/*
 * Uses the same media-choice layout as ImageChooseDialog but keeps the file row, and reuses its
 * photo-file, capture and album helpers. Each tap dismisses the dialog, then starts its activity
 * through the Cordova interface. The result reaches the plugin's onActivityResult under one of
 * this class's request codes.
 */
package com.eldero.android.platform.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.eldero.android.R;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.io.File;

/**
 * "拍照" / "从相册选择" / "选择文件" / "取消" for a web page's media choice; like ImageChooseDialog,
 * plus any file (a video, a document) that is uploaded as it is.
 */
public class VideoAndPicDialog extends Dialog implements View.OnClickListener {

    /**
     * The codes 211 to 213 are distinct from ImageChooseDialog's 201 and 202, so a plugin that
     * uses both dialogs can route each result.
     */
    public static final int PICK_MEDIA_REQUEST = 211;
    public static final int CAPTURE_REQUEST = 212;
    public static final int PICK_FILE_REQUEST = 213;
    /** Where the last photo taken is written (in AppConfig.SAVE_DIR). */
    public static File captureFile;

    private final CordovaPlugin plugin;
    private final CordovaInterface cordova;

    public VideoAndPicDialog(Activity activity, CordovaPlugin plugin, CordovaInterface cordova) {
        super(activity);
        this.plugin = plugin;
        this.cordova = cordova;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_media);
        findViewById(R.id.dialog_choose_camera).setOnClickListener(this);
        findViewById(R.id.dialog_choose_album).setOnClickListener(this);
        findViewById(R.id.dialog_choose_file).setOnClickListener(this);
        findViewById(R.id.dialog_choose_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.dialog_choose_camera) {
            // captureFile is kept apart from ImageChooseDialog.photoFile and is set only by this
            // camera tap.
            captureFile = ImageChooseDialog.newPhotoFile();
            cordova.startActivityForResult(plugin, ImageChooseDialog.captureIntent(getContext(), captureFile), CAPTURE_REQUEST);
        } else if (v.getId() == R.id.dialog_choose_album) {
            cordova.startActivityForResult(plugin, ImageChooseDialog.pickImageIntent(), PICK_MEDIA_REQUEST);
        } else if (v.getId() == R.id.dialog_choose_file) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            cordova.startActivityForResult(plugin, intent, PICK_FILE_REQUEST);
        }
    }
}
