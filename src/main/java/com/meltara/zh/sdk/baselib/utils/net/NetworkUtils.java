/*
 * Classifies the active connection into NetworkType values sent to the server, gives the raw type
 * names, and sets the shared chunk coefficient. Every lookup goes through getActiveNetworkInfo,
 * which returns null for a null context or any failure. Every caller treats that null like a
 * missing connection. PACKAGE_SIZE_COEFFICIENT is a volatile static, so a value set by
 * setDataTransMulti or resetDataTransMulti is seen at once by other threads.
 */
package com.meltara.zh.sdk.baselib.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    /**
     * 文件传输分块系数：每块 8K 乘以该系数。网络变好时由 setDataTransMulti 调大，读写失败时由
     * resetDataTransMulti 降回 1。
     */
    public static volatile int PACKAGE_SIZE_COEFFICIENT = 1;

    /**
     * 网络类型，value 为上报给服务器的取值
     */
    public enum NetworkType {
        NETWORK_TYPE_NONE(0),
        NETWORK_TYPE_WIFI(1),
        NETWORK_TYPE_2G(2),
        NETWORK_TYPE_3G(3),
        NETWORK_TYPE_4G(4),
        NETWORK_TYPE_5G(5),
        NETWORK_TYPE_UNKNOWN(9);

        private int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static NetworkType getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_TYPE_NONE;
        }
        // Ethernet is reported with the Wi-Fi value 1.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.NETWORK_TYPE_WIFI;
        }
        // Any other connected type, such as Bluetooth, reports 9.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.NETWORK_TYPE_UNKNOWN;
        }
        // Maps the mobile radio technology to a generation; for example an LTE subtype gives
        // NETWORK_TYPE_4G, value 4.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.NETWORK_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted with LTE as 4G.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NetworkType.NETWORK_TYPE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.NETWORK_TYPE_5G;
            // Subtypes not listed, including TelephonyManager.NETWORK_TYPE_UNKNOWN, report 9.
            default:
                return NetworkType.NETWORK_TYPE_UNKNOWN;
        }
    }

    /**
     * 上报给服务器的网络类型取值
     */
    public static int getNetWorkTypeDeliver(Context context) {
        // Example: a connected Wi-Fi gives 1, and no connection gives 0.
        return getNetWorkType(context).value();
    }

    /**
     * Always two entries: the network type name and its subtype name, e.g. {"WIFI", ""} or
     * {"MOBILE", "LTE"}; {"NONE", ""} without a connection.
     */
    public static String[] getNetWorkTypes(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return new String[]{"NONE", ""};
        }
        // Null names become "", so both entries are never null.
        String type = info.getTypeName() == null ? "" : info.getTypeName();
        String subType = info.getSubtypeName() == null ? "" : info.getSubtypeName();
        return new String[]{type, subType};
    }

    /**
     * Sets the chunk coefficient from the current network: 4 on Wi-Fi, 2 on 4G or 5G, else 1.
     */
    public static void setDataTransMulti(Context context) {
        // Without a connection the type is NONE, which falls to the default of 1.
        switch (getNetWorkType(context)) {
            case NETWORK_TYPE_WIFI:
                // With 8K per chunk, Wi-Fi moves 32K per chunk, and 4G or 5G moves 16K.
                PACKAGE_SIZE_COEFFICIENT = 4;
                break;
            case NETWORK_TYPE_4G:
            case NETWORK_TYPE_5G:
                PACKAGE_SIZE_COEFFICIENT = 2;
                break;
            default:
                PACKAGE_SIZE_COEFFICIENT = 1;
                break;
        }
    }

    /**
     * 传输出错时降到最小分块
     */
    public static void resetDataTransMulti() {
        PACKAGE_SIZE_COEFFICIENT = 1;
    }

    /**
     * NetworkInfo and getActiveNetworkInfo are deprecated platform APIs; the warning is suppressed
     * here only.
     */
    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // The failure is only printed; returning null makes callers report no connection.
            e.printStackTrace();
            return null;
        }
    }
}
