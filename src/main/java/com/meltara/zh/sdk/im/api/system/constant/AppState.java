/*
 * Foreground or background state of the app, each with a byte code starting at 1.
 */
package com.meltara.zh.sdk.im.api.system.constant;

public enum AppState {
    FRONT(0x01), BACK(0x02);

    private final byte value;

    AppState(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }
}
