/*
 * Asks the server to remove targetId from selfId's friends and reports only success or failure.
 */
package com.meltara.zh.sdk.im.protocol.friend;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 删除好友
 */

public abstract class RemoveFriendBroker extends ZHBroker {
    private long selfId;
    /**
     * Protected, so a subclass can read in its callbacks which friend the request was for.
     */
    protected long targetId;

    protected RemoveFriendBroker(long selfId, long targetId) {
        this.selfId = selfId;
        this.targetId = targetId;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 98);
        request.addHeader(new CinHeader((byte) 13, (byte) 22));
        request.addHeader(new CinHeader((byte) 1, selfId));
        request.addHeader(new CinHeader((byte) 2, targetId));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        // The response headers and body are ignored.
        onRemoveOk();
    }

    @Override
    public void onRespNotOk(byte status, CinResponse response) {
        // Every failure, null response included, calls onRemoveFailed.
        onRemoveFailed();
    }

    /**
     * 删除好友成功
     */
    protected abstract void onRemoveOk();

    /**
     * 删除好友失败
     */
    protected abstract void onRemoveFailed();
}
