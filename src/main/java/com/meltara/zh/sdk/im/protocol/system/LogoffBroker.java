/*
 * Sends the logoff event with no other headers. It passes the zone string from header -78 of the
 * reply to onLogoffSuccess, or calls onLogoffFailed.
 */
package com.meltara.zh.sdk.im.protocol.system;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class LogoffBroker extends ZHBroker {

    public static final byte EVENT_LOGOFF = 5;

    /**
     * 请求方法， 请求此链接后会调用onResponseOk方法
     */
    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 7);
        request.addHeader(new CinHeader((byte) 13, EVENT_LOGOFF));
        return request;
    }

    /**
     * 回执成功
     */
    @Override
    public void onResponseOk(CinResponse response) {
        // The zone defaults to an empty string, so this path never hands null to the callback.
        onLogoffSuccess(response.getStringHeader((byte) -78, ""));
    }

    /**
     * 失败回执
     */
    @Override
    public void onRespNotOk(byte errCode, CinResponse response) {
        onLogoffFailed();
    }

    public abstract void onLogoffSuccess(String zone);

    public abstract void onLogoffFailed();
}
