/*
 * Builds business-log records: a login record that times one attempt and classifies it, and a
 * readable key for a request's method and event. setCurLoginTime must come before recordLoginLog,
 * because it arms a single measurement that recordLoginLog consumes. Static state shared between
 * the two holds the start time, the manual flag and a running count of recorded logins.
 */
package com.meltara.zh.sdk.im.utils;

import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.android.DeviceUtil;
import com.meltara.zh.sdk.im.logic.black.service.system.AppStateWatcher;

import java.util.HashMap;
import java.util.Map;

public class IMLogUtil {

    public enum GetOfflineType {
        CHAT_MSG(1),
        PUBLIC_MSG(2),
        PUBLIC_NOTIFY(3);

        private int value;

        GetOfflineType(int val) {
            this.value = val;
        }

        public int value() {
            return this.value;
        }
    }

    private static Map<Integer, Long> getOfflineStartTime = new HashMap<>(3);

    // Maps a login result code to the step code reported in the login log
    public static String getLoginFailStep(int resultCode) {
        // Codes not listed, including any other failure, map to an empty step.
        String loginFailStep = "";
        switch (resultCode) {
            case 200:
                loginFailStep = "0";
                break;
            case 206004:
            case 206005:
                loginFailStep = "1";
                break;
            case 206006:
            case 206011:
            case 206012:
            case 206013:
                loginFailStep = "2";
                break;
            case 206007:
                loginFailStep = "3";
                break;
            case 206008:
            case 206009:
            case 206010:
                loginFailStep = "4";
                break;
        }
        return loginFailStep;
    }

    public enum LOGIN_TYPE {
        MANUAL_CONNECT(1),
        APP_START_CONNECT(2),
        BAD_NET_CONNECT(3),
        AUTO_START_CONNECT(4);

        private int value;

        LOGIN_TYPE(int val) {
            this.value = val;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Counts recorded logins for the lifetime of the process; only the first non-manual one is
     * classed by whether the app is in the foreground.
     */
    private static int count = 0;

    private static boolean hasSetLogin = false;

    private static long LOGIN_TIME = 0;

    private static boolean IS_ACP = false;

    public static void setCurLoginTime(boolean isManual) {
        // While a measurement is armed, later calls are ignored, so the earliest start time and
        // manual flag stand until recordLoginLog runs.
        if (hasSetLogin) {
            return;
        }
        LOGIN_TIME = System.currentTimeMillis();
        IS_ACP = isManual;
        hasSetLogin = true;
    }

    public static void recordLoginLog(String loginFailStep, int errCode) {
        // Without a prior setCurLoginTime nothing is logged and count is left unchanged.
        if (!hasSetLogin) {
            return;
        }
        count++;
        LOGIN_TYPE loginType;
        if (IS_ACP) {
            loginType = LOGIN_TYPE.MANUAL_CONNECT;
        } else if (count == 1) {
            loginType = AppStateWatcher.isAppFront() ? LOGIN_TYPE.APP_START_CONNECT : LOGIN_TYPE.AUTO_START_CONNECT;
        } else {
            loginType = LOGIN_TYPE.BAD_NET_CONNECT;
        }
        // Example: step "2", errCode 206004 and 350 ms elapsed give "2|1|350".
        String result = loginFailStep + "|" + getLoginFailStep(errCode) + "|" + (System.currentTimeMillis() - LOGIN_TIME);
        // The measurement is disarmed before logging, so the next attempt needs a fresh
        // setCurLoginTime; IS_ACP keeps its value until that call.
        hasSetLogin = false;
        LOGIN_TIME = 0;
        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.LOGIN)
                .subType("01").param(getLoginParams(loginType.value()))
                .result(result));
    }

    private static String getLoginParams(int loginType) {
        return loginType + "|" + DeviceUtil.getDISPLAY();
    }

    /**
     * Method 5 with no event gives "0x05_0x00", and method 0x1a gives "0x1a_0x" followed by the
     * event hex. Any exception, such as one from a null request, yields an empty string.
     */
    public static String getRequestKey(CinRequest request) {
        String requestKey = "";
        try {
            String bizID = Integer.toHexString(request.getMethod());
            String eventID = "";
            if (request.Event != null) {
                eventID = request.Event.getHexString();
            }
            StringBuilder builder = new StringBuilder();
            builder.append("0x");
            if (bizID.length() == 1) {
                builder.append("0").append(bizID);
            } else {
                builder.append(bizID);
            }
            builder.append("_").append("0x");
            if (eventID.length() == 0) {
                builder.append("00");
            } else {
                builder.append(eventID);
            }
            requestKey = builder.toString();
        } catch (Exception ignored) {
        }
        return requestKey;
    }

}
