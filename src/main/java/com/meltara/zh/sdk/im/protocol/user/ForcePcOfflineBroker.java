/*
 * Builds a type-7 request carrying the user id and a caller-chosen type. Any OK response maps to
 * onSuccess and any other to onFailed, without reading the reply. Unlike the other brokers here,
 * both callbacks are public.
 */
package com.meltara.zh.sdk.im.protocol.user;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 强制PC下线请求
 *
 * 强制PC下线响应
 */

public abstract class ForcePcOfflineBroker extends ZHBroker {
    protected long userId;
    protected long type;

    protected ForcePcOfflineBroker(long aUserId,long aType) {
        this.userId = aUserId;
        this.type = aType;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest payload = new CinRequest((byte) 7);

        payload.addHeader(new CinHeader((byte) 13, (byte) 12));
        payload.addHeader(new CinHeader((byte) 1, userId));
        // type is sent exactly as given in header 10; no value is checked here.
        payload.addHeader(new CinHeader((byte) 10, type));
        return payload;
    }

    @Override
    public void onResponseOk(CinResponse payload) {
        onSuccess();
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse payload) {
        onFailed();
    }

    public abstract void onSuccess();

    public abstract void onFailed();
}
