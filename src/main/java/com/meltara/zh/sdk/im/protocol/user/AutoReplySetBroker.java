/*
 * Sends a type-97 request that stores an auto-reply status for a user and reports only success or
 * failure to subclass callbacks. The response body is never read, so any OK reply counts as set.
 */
package com.meltara.zh.sdk.im.protocol.user;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 设置自动回复请求
 * <p>
 * <p>
 * 设置自动回复响应
 */
public abstract class AutoReplySetBroker extends ZHBroker {


    protected long userId;
    protected int status;

    protected AutoReplySetBroker(long aUserId, int status) {
        this.userId = aUserId;
        this.status = status;
    }

    @Override
    public CinRequest createRequest() {

        CinRequest request = new CinRequest((byte) 97);

        request.addHeader(new CinHeader((byte) 13, (byte) 1));
        request.addHeader(new CinHeader((byte) 1, userId));
        // status goes straight into header 19, the same header AutoReplyGetBroker reads back as
        // the status.
        request.addHeader(new CinHeader((byte) 19, status));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {

        onSetOk();
    }

    @Override
    public void onRespNotOk(byte respcode, CinResponse response) {
       onSetFailed();
    }


    protected abstract void onSetOk();

    protected abstract void onSetFailed();
}
