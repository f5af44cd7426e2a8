/*
 * Sends a do-not-disturb setting (msgSet) for targetId to the server and tells the subclass
 * whether it worked. On failure, only code -124 passes true to onSetFailed; a null response or any
 * other code passes false.
 */
package com.meltara.zh.sdk.im.protocol.friend;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 设置免打扰
 */

public abstract class SetDndBroker extends ZHBroker {
    private long selfId;
    protected long targetId;
    /**
     * Protected like targetId, so subclass callbacks can read the value that was sent.
     */
    protected int msgSet;

    protected SetDndBroker(long selfId, long targetId, int msgSet) {
        this.selfId = selfId;
        this.targetId = targetId;
        this.msgSet = msgSet;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 98);
        request.addHeader(new CinHeader((byte) 13, (byte) 24));
        request.addHeader(new CinHeader((byte) 1, selfId));
        request.addHeader(new CinHeader((byte) 2, targetId));
        // Header 20 is the same header the friend brokers read into a user's msgSet.
        request.addHeader(new CinHeader((byte) 20, msgSet));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        onSetOk();
    }

    @Override
    public void onRespNotOk(byte status, CinResponse response) {
        if (response == null) {
            onSetFailed(false);
        } else if (response.isResponseCode((byte) -124)) {
            onSetFailed(true);
        } else {
            onSetFailed(false);
        }
    }

    /**
     * 设置免打扰成功
     */
    protected abstract void onSetOk();

    /**
     * 设置免打扰失败
     */
    protected abstract void onSetFailed(boolean isNotFriend);
}
