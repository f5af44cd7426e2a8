/*
 * Sends a heartbeat that carries a ground status in a header and the network status inside a
 * nested message in the body. It then reports the expiry value from the reply, or a plain failure.
 */
package com.meltara.zh.sdk.im.protocol.system;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class KeepAliveBroker extends ZHBroker {
    public static final byte EVENT_KEEP_ALIVE = 0X04;
    private int groundStatus;
    private int netStatus;

    public KeepAliveBroker(int ground, int netStatus) {
        this.groundStatus = ground;
        this.netStatus = netStatus;
    }

    /**
     * 请求方法， 请求此链接后会调用onResponseOk方法
     */
    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 7);
        request.addHeader(new CinHeader((byte) 13, EVENT_KEEP_ALIVE));
        request.addHeader(new CinHeader((byte) 19, groundStatus));
        // The network status travels in its own message, serialized into the request body, rather
        // than as a top-level header.
        CinMessage message = new CinMessage((byte) 7);
        message.addHeader(new CinHeader((byte) 49, netStatus));
        request.addBody(message.toBytes());
        return request;
    }

    /**
     * 回执成功
     */
    @Override
    public void onResponseOk(CinResponse response) {
        // Header 12 is read as a 64-bit value and narrowed to int before it reaches onKeepAliveOk.
        onKeepAliveOk((int) response.getHeader((byte) 12).getInt64());
    }

    /**
     * 失败回执
     */
    @Override
    public void onRespNotOk(byte errCode, CinResponse response) {
        onKeepAliveFailed();
    }

    /**
     * 心跳成功
     */
    public abstract void onKeepAliveOk(int expire);

    /**
     * 心跳失败
     */
    public abstract void onKeepAliveFailed();
}
