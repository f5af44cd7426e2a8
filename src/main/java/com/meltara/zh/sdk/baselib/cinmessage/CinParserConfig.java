/*
 * Package-wide static parser settings: a maximum message size of 2 MiB (2 × 1024 × 1024 bytes),
 * and a body-printing flag that anyone can set but only this package can read.
 */
package com.meltara.zh.sdk.baselib.cinmessage;

class CinParserConfig {
    private static int _maxMessageSize = 2097152;
    private static boolean _printBody = true;

    public static void initialize() {
    }

    public static int getMaxMessageSize() {
        return _maxMessageSize;
    }

    public static void setPrintBody(boolean p) {
        _printBody = p;
    }

    static boolean printBody() {
        return _printBody;
    }
}
