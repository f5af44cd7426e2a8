/*
 * Kinds of session change, each with a byte code, plus a decoder from int codes back to the enum.
 */
package com.meltara.zh.sdk.im.api.session.constant;

public enum SessionChangeType {
    CREATE(0x00),
    DELETE(0x01);

    private final byte value;

    SessionChangeType(int value) {
        this.value = (byte) value;
    }

    public byte value() {
        return value;
    }

    public static SessionChangeType typeOfValue(int value) {
        switch (value){
            case 0:
                return CREATE;
            case 1:
                return DELETE;
            // An unknown code such as 7 falls back to CREATE instead of failing, so a caller
            // cannot tell a bad code from a real creation.
            default:
                return CREATE;
        }
    }
}
