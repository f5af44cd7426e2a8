/*
 * Message time-limit choices with integer codes 0 to 3; typeOfValue maps a code back to its
 * constant.
 */
package com.meltara.zh.sdk.im.api.publicplatform;

public enum PublicMsgTimeLimitDef {
    none(0), limit_30d(1), limit_60d(2), limit_90d(3);

    private final int value;
    public final int day = 30;
    PublicMsgTimeLimitDef(int value) {
        this.value = value;
    }
    public  int value() {
        return value;
    }
    public static PublicMsgTimeLimitDef typeOfValue(int type) {
        switch (type) {
            case 0:
                return none;
            case 1:
                return limit_30d;
            case 2:
                return limit_60d;
            case 3:
                return limit_90d;
        }
        // Any code outside 0 to 3, such as 7 or -1, maps to none.
        return none;
    }
}
