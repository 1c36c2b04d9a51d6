/*
 * Decodes a picture file at full size, with none of the sampling that getBitmapOptions computes.
 */
package com.eldero.android.platform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /** The picture file at path decoded, or null when it is not a picture. */
    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
