/*
 * Gathers device facts that are reported to the server: the screen size class, a stable device id,
 * the IMEI and Build strings. getDeviceType rests on isPadDevice, and getDeviceId falls back from
 * ANDROID_ID to an id kept in the "zh_device" preferences. The string getters return "" in place
 * of null.
 */
package com.meltara.zh.sdk.baselib.utils.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息工具
 */
public class DeviceUtil {

    private static final String SP_NAME = "zh_device";
    private static final String SP_DEVICE_ID = "device_id";

    /**
     * 终端类型，登录及拉取消息时上报给服务器
     */
    public enum DeviceType {
        DEVICE_TYPE_ANDROID(1),
        DEVICE_TYPE_ANDROID_PAD(6);

        /**
         * Numeric terminal type sent to the server: 1 for phone, 6 for pad.
         */
        private int value;

        DeviceType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public static DeviceType getDeviceType(Context context) {
        return isPadDevice(context) ? DeviceType.DEVICE_TYPE_ANDROID_PAD : DeviceType.DEVICE_TYPE_ANDROID;
    }

    /**
     * A screen of the large size class or bigger counts as a pad.
     */
    public static boolean isPadDevice(Context context) {
        if (context == null) {
            return false;
        }
        // The mask keeps only the size bits of screenLayout; SIZE_NORMAL (2) gives false, while
        // LARGE (3) and XLARGE (4) give true.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The ANDROID_ID of the device. When it is missing, a random id is made once and kept in the
     * app's preferences, so the value stays the same across runs.
     */
    @SuppressLint("HardwareIds")
    public static synchronized String getDeviceId(Context context) {
        // A null context gives "" and never reaches the preferences.
        if (context == null) {
            return "";
        }
        String deviceId = null;
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // A read failure leaves deviceId null, so the stored or generated id is used instead.
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        deviceId = sp.getString(SP_DEVICE_ID, null);
        if (TextUtils.isEmpty(deviceId)) {
            // Dropping the four hyphens from a 36-character UUID leaves 32 hex characters.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            // The method is synchronized, so concurrent first calls cannot each create and store a
            // different id.
            sp.edit().putString(SP_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * The IMEI when the app may read it, otherwise "" (apps have no access from Android 10 on).
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei can throw when permission is missing; the catch below turns that into "".
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 厂商名，小写
     */
    public static String getManufacturer() {
        // Locale.ROOT keeps lower-casing independent of the device language.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getRelease() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getDISPLAY() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }
}
