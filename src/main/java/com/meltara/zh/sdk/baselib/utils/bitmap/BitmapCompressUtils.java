/*
 * Loads two native libraries when the class loads, then natively compresses a bitmap into an
 * output file.
 */
package com.meltara.zh.sdk.baselib.utils.bitmap;

import android.graphics.Bitmap;

public class BitmapCompressUtils {

    static {
        System.loadLibrary("jpegbither");
        System.loadLibrary("image-compress-lib");
    }

    public static native void compress(Bitmap bitmap, String outfile, int quality);
}
