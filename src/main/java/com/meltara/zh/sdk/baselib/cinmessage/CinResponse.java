/*
 * A response message whose method byte carries the status code. Building one from a request adds a
 * copy of each header of types 1 through 4, so the response has the same From, To, CallId and
 * Csequence values. The default status is -128 (0x80), the smallest value with the high bit set,
 * which CinMessage classifies as a response. The error text is read from the first body.
 */
package com.meltara.zh.sdk.baselib.cinmessage;

public final class CinResponse extends CinMessage {
    CinResponse(byte status) {
        super(status);
    }

    public CinResponse(CinRequest request) {
        // -128 is 0x80, which keeps the message on the response side of the high-bit test.
        this(request, (byte) -128);
    }

    public CinResponse(CinRequest request, byte status) {
        super(status);
        // 只复制 From、To、CallId、Csequence 头部
        for (CinHeader header : request.getHeaders()) {
            if (header != null) {
                byte type = header.getType();
                if (type != 1 && type != 2 && type != 3 && type != 4) {
                    continue;
                }
                this.addHeader(header.copy());
            }
        }
    }

    public byte getStatusCode() {
        return super.getMethod();
    }

    public boolean isResponseCode(byte code) {
        return super.getMethod() == code;
    }

    public String getErrMsg() {
        // Null when there is no body.
        return this.getBody() != null ? this.getBody().getString() : null;
    }
}
