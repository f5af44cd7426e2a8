/*
 * Builds short pipe-separated strings that describe the device, app version, network, start id and
 * call sites for log records. Device id, device type and device info are looked up through the app
 * context from DefSupplier and kept in static fields, so later calls reuse the stored value. The
 * stack helpers create a Throwable and skip its first frames, so what they report depends on how
 * many calls sit between them and the code being located. Log text is cut to a fixed maximum
 * length.
 */
package com.meltara.zh.sdk.baselib.log.ctrl;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.log.store.LogSetting;
import com.meltara.zh.sdk.baselib.utils.android.DeviceUtil;
import com.meltara.zh.sdk.baselib.utils.lang.PackageUtils;
import com.meltara.zh.sdk.baselib.utils.net.NetworkUtils;

import java.lang.reflect.Method;

public class LogKit {
    private static final String LOG_CLASS_SEP = ">>>>";
    private static final String LOG_INFO_SEP = "|";
    private static final String DEFAULT_LOG_ID = "1234567890ABCDEF";
    public static final String TAG = "LogKit";

    /**
     * 15 * 1024 = 15360 characters; getLogString keeps only the first 15360 characters of longer
     * content.
     */
    private static final int MAX_LOG_SIZE = 15 * 1024;

    /**
     * Limits getAllTraceInfo to frame indexes 2 through 9 (at most 8 frames) and
     * getExceptionDescription to at most 10 lines.
     */
    private static final int LOG_DEPTH = 10;

    /**
     * These caches treat an empty string as "not computed yet", so a lookup that returns an empty
     * value is repeated on every call.
     */
    private static String PHONE_INFO = "";
    private static String DEVICE_TYPE = "";
    private static String DEVICE_ID = "";
	
    public static String getStartUuid() {
        String startUuid = null;

        try {
            startUuid = LogSetting.get("LOG_START_UUID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing or empty setting, or a lookup that throws, gives DEFAULT_LOG_ID.
        if (TextUtils.isEmpty(startUuid)) {
            startUuid = DEFAULT_LOG_ID;
        }

        return startUuid;
    }

    public static String getDeviceId() {
        if (TextUtils.isEmpty(DEVICE_ID)) {
            DEVICE_ID = DeviceUtil.getDeviceId(DefSupplier.inst().getAppContext());
        }

        return DEVICE_ID;
    }

    public static String getErrorLocation(Throwable tor) {
        StringBuilder sb = new StringBuilder();
        if (null != tor) {
            StackTraceElement[] stackTrace = tor.getStackTrace();
            // An exception with no frames gives an empty string rather than indexing into an empty
            // array.
            if (stackTrace.length <= 0) {
                return "";
            } else {
                StackTraceElement stack0 = stackTrace[0];
                // Only the top frame is used, e.g. "Foo.java|bar|42>>>>"; unlike the no-argument
                // overload, this form ends with ">>>>".
                sb.append(stack0.getFileName()).append("|").append(stack0.getMethodName()).append("|").append(stack0.getLineNumber()).append(">>>>");
                return sb.toString();
            }
        } else {
            // With a null throwable, frame 2 in the overload is the code that called this method,
            // so that caller's location is reported.
            return getErrorLocation();
        }
    }

    public static String getVersionName() {
        return PackageUtils.getVersionName(DefSupplier.inst().getAppContext());
    }

    public static String getDeviceType() {
        if (TextUtils.isEmpty(DEVICE_TYPE)) {
            if (DeviceUtil.isPadDevice(DefSupplier.inst().getAppContext())) {
                // The value is fixed after the first call, so a later change in what isPadDevice
                // returns is not picked up.
                DEVICE_TYPE = "6";
            } else {
                DEVICE_TYPE = "1";
            }
        }

        return DEVICE_TYPE;
    }

    public static String getDeviceInfo() {
        if (TextUtils.isEmpty(PHONE_INFO)) {
            StringBuilder sb = new StringBuilder();
            sb.append(Build.BRAND);
            sb.append("|");
            sb.append(Build.MODEL);
            sb.append("|");
            sb.append(Build.VERSION.RELEASE);
            sb.append("|");
            sb.append(getRomeVersion());
            // Tablets get "pad" as a fifth field, so the number of fields differs between device
            // kinds.
            if (DeviceUtil.isPadDevice(DefSupplier.inst().getAppContext())) {
                sb.append("|");
                sb.append("pad");
            }

            PHONE_INFO = sb.toString();
        }

        return PHONE_INFO;
    }

    public static String getLogString(String logContent) {
        if (TextUtils.isEmpty(logContent)) {
            return "";
        } else {
            return logContent.length() > MAX_LOG_SIZE ? logContent.substring(0, MAX_LOG_SIZE) : logContent;
        }
    }

    public static String getNetWork() {
        String[] types = NetworkUtils.getNetWorkTypes(DefSupplier.inst().getAppContext());
        return types[0] + "|" + types[1];
    }

    public static String getAllTraceInfo() {
        StackTraceElement[] elements = (new Throwable()).getStackTrace();
        StringBuilder sb = new StringBuilder();
        // Frame 0 is this method and frame 1 is its caller, so output starts at the caller's
        // caller. With 15 frames, i runs from 2 to 9 and gives 8 "|file|method|line>>>>" entries.
        if (elements.length > 2) {
            int end = LOG_DEPTH;
            if (LOG_DEPTH >= elements.length) {
                end = elements.length;
            }

            for(int i = 2; i < end; ++i) {
                String fileName = elements[i].getFileName();
                // Frames can lack a file name; the simple class name is used in its place.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = extractSimpleClassName(elements[i].getClassName());
                }

                sb.append("|");
                sb.append(fileName);
                sb.append("|");
                sb.append(elements[i].getMethodName());
                sb.append("|");
                sb.append(elements[i].getLineNumber());
                sb.append(">>>>");
            }
        }

        return sb.toString();
    }

    public static String extractSimpleClassName(String fullName) {
        if (TextUtils.isEmpty(fullName)) {
            return "";
        } else {
            // 46 is the char code of '.', so "com.a.Foo" gives "Foo" and a name with no dot is
            // returned unchanged.
            int lastdot = fullName.lastIndexOf(46);
            return lastdot < 0 ? fullName : fullName.substring(lastdot + 1);
        }
    }

    public static String getExceptionDescription(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        if (throwable != null) {
            String stackTrace = Log.getStackTraceString(throwable);

            try {
                String[] elements = stackTrace.split("\n");
                int end = LOG_DEPTH;
                // A trace with fewer lines than LOG_DEPTH is copied in full. Every copied line,
                // including the last, ends with "\n".
                if (LOG_DEPTH > elements.length) {
                    end = elements.length;
                }

                for(int i = 0; i < end; ++i) {
                    sb.append(elements[i]);
                    sb.append("\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return sb.toString();
        } else {
            // A null throwable gives the caller-based frame list in place of an exception trace.
            return getAllTraceInfo();
        }
    }

    @SuppressLint("PrivateApi")
    private static String getRomeVersion() {
        Class<?> clz = null;

        Method method = null;

        try {
            // If SystemProperties.get cannot be found, method stays null, both vendor branches are
            // skipped and Build.DISPLAY is returned.
            clz = Class.forName("android.os.SystemProperties");

            method = clz.getDeclaredMethod("get", String.class);
        } catch (Exception ignored) {
            // system properties not accessible; fall back to Build.DISPLAY
        }

        // The manufacturer is matched against lowercase substrings. If the reflective call fails,
        // the result is an empty string, not Build.DISPLAY.
        if (DeviceUtil.getManufacturer().contains("huawei") && method != null) {
            try {
                return (String)method.invoke(clz, "ro.build.version.emui");
            } catch (Exception e) {
                return "";
            }
        }

        if (DeviceUtil.getManufacturer().contains("xiaomi") && method != null) {
            try {
                return (String)method.invoke(clz, "ro.miui.ui.version.name");
            } catch (Exception e) {
                return "";
            }
        }

        return Build.DISPLAY;
    }

    public static String getErrorLocation() {
        StackTraceElement[] elements = (new Throwable()).getStackTrace();
        // Frame 0 is this method and frame 1 its caller, so index 2 reports the caller's caller.
        // This needs at least three frames on the stack.
        return elements[2].getFileName() + "|" + elements[2].getMethodName() + "|" + elements[2].getLineNumber();
    }
}
