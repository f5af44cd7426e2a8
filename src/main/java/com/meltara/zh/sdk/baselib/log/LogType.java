/*
 * Names the four log kinds, each carrying its own lowercase string. typeOfValue reverses value()
 * by scanning the constants and returns null for unknown or null input.
 */
package com.meltara.zh.sdk.baselib.log;

public enum LogType {
    error("error"),
    operate("operate"),
    business("business"),
    crash("crash");

    private final String value;

    LogType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static LogType typeOfValue(String value) {
        for (LogType eventType : values()) {
            if (eventType.value.equals(value)) {
                return eventType;
            }
        }
        return null;
    }
}
