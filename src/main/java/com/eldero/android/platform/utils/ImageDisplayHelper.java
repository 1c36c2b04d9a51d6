/*
 * Binds remote pictures to image views through xUtils. It also turns any drawable into a bitmap:
 * either the bitmap the drawable already wraps, or a fresh ARGB_8888 copy drawn through a canvas.
 */
package com.eldero.android.platform.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Picture loading over xUtils' image manager (x.image(), set up by x.Ext.init in MyApplication).
 */
public class ImageDisplayHelper {

    /** Loads url into imageView. */
    public static void displayImage(String url, ImageView imageView) {
        x.image().bind(imageView, url);
    }

    /** Loads url into imageView and reports the loaded drawable to callback. */
    public static void displayImage(String url, ImageView imageView, Callback.CommonCallback<Drawable> callback) {
        x.image().bind(imageView, url, callback);
    }

    /** The drawable's bitmap, drawn into a new one when it is not a bitmap drawable. */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Colour and shape drawables report -1 as their intrinsic size, so the minimum of 1 gives
        // them a 1x1 bitmap instead of an invalid size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable passed in, and it keeps them after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
