/*
 * Checked exception for CIN parse errors, carrying only a message.
 */
package com.meltara.zh.sdk.baselib.cinmessage;

public final class CinParseException extends Exception {
    public CinParseException(String message) {
        super(message);
    }
}
