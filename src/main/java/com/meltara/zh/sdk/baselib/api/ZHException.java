/*
 * Unchecked exception that carries an integer error code and puts that code at the front of its
 * message; code 5 with message "busy" reads "5:busy".
 */
package com.meltara.zh.sdk.baselib.api;

import java.util.Locale;

public class ZHException extends RuntimeException {

    private final int code;

    public ZHException(int resCode) {
        super("error code:" + resCode);
        code = resCode;
    }

    public ZHException(int resCode, String message) {
        super(resCode + ":" + message);
        code = resCode;
    }

    public ZHException(int resCode, Throwable t) {
        super(String.format(Locale.US, "%d:%s", resCode, t), t);
        code = resCode;
    }

    public int getCode() {
        return code;
    }
}
