/*
 * Lists the recorded operation events, each with a fixed integer from 1 to 13. getValue returns
 * that number as a decimal string, e.g. APP_START gives "7".
 */
package com.meltara.zh.sdk.baselib.log;

/**
 * <p>
 * 记录的操作事件类型
 * </p>
 *
 */
public enum OperationEvent {
    LOGIN(1),
    START_ACTIVITY(2),
    FINISH_ACTIVITY(3),
    INVOKE_INTERFACE(4),
    LOGON_OFF(5),
    LOCATION_REQUEST(6),
    APP_START(7),
    APP_STATE_INTERVAL(8),
    BACK_SWITCHOVER(9),
    FRONT_SWITCHOVER(10),
    SELF_START(11),
    PERFORMANCE(12),
    SDK_INTERFACE_INVOKED(13);

    private int value;

    OperationEvent(int value) {
        this.value = value;
    }

    public String getValue() {
        return String.valueOf(value);
    }
}
