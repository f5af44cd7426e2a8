package com.meltara.zh.sdk.baselib.utils.android;

import android.content.Context;
import android.os.Environment;

import com.meltara.zh.sdk.baselib.utils.ContextUtil;

import java.io.File;

/**
 * 存储路径工具，返回的路径都以文件分隔符结尾
 */
public class SdcardUtils {

    /**
     * The root of the shared external storage.
     */
    public static String getSDCardPathWithFileSeparators() {
        return withSeparator(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * The app's private files directory; without an app Context, the system data directory.
     */
    public static String getDataPathWithFileSeparators() {
        Context context = ContextUtil.getAppContext();
        if (context != null && context.getFilesDir() != null) {
            return withSeparator(context.getFilesDir().getAbsolutePath());
        }
        return withSeparator(Environment.getDataDirectory().getAbsolutePath());
    }

    private static String withSeparator(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
