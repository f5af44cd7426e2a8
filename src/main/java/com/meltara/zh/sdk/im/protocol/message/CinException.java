/*
 * Packs a CheckCode and a text into one exception message of the form code_text. Underscores in
 * the text become hyphens, so splitting on underscore recovers both parts. For OUT_RANGE and
 * "bad_len" the stored message is 002_bad-len; getCode reads it through super.getMessage and
 * returns OUT_RANGE, while getMessage returns bad-len.
 */
package com.meltara.zh.sdk.im.protocol.message;

public class CinException extends Exception {

    public CinException(CheckCode checkCode, String message) {
        super(checkCode.value() + "_" + message.replace("_", "-"));
    }

    public CheckCode getCode() {
        String v = super.getMessage().split("_")[0];
        return CheckCode.typeOfValue(v);
    }

    @Override
    public String getMessage() {
        String[] fragments = super.getMessage().split("_");
        return (fragments.length > 1 ? fragments[1] : "");
    }
}
