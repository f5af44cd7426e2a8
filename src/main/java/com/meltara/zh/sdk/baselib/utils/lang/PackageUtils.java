package com.meltara.zh.sdk.baselib.utils.lang;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 应用包信息工具
 */
public class PackageUtils {

    /**
     * The versionName of the app's own package, or "" when there is none or it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && info.versionName != null) {
                return info.versionName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
