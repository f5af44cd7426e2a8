/*
 * A request message whose method byte is the request method; isMethod compares it just as the base
 * class does.
 */
package com.meltara.zh.sdk.baselib.cinmessage;

public final class CinRequest extends CinMessage {
    public CinRequest(byte method) {
        super(method);
    }

    @Override
    public boolean isMethod(byte method) {
        return method == super.getMethod();
    }
}
