/*
 * Builds the request that dissolves a group on behalf of a user. Success reports the group id read
 * from the reply, and failure reports a fixed message.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 解散群协议
 *
 */
public abstract class DissolveGroupBroker extends ZHBroker {
    protected long groupId;
    protected long selfId;

    protected DissolveGroupBroker(long groupId, long selfId) {
        this.groupId = groupId;
        this.selfId = selfId;
    }

    /**
     * 创建Request
     */
    @Override
    public CinRequest createRequest() {
        // Header 13 holds 89, then the group goes in header 2 and the acting user in header 1.
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 89L));
        request.addHeader(new CinHeader((byte) 2, groupId));
        request.addHeader(new CinHeader((byte) 1, selfId));
        return request;
    }

    /**
     * 群解散成功回调
     *
     * @param response 服务器回复
     */
    @Override
    public void onResponseOk(CinResponse response) {
        // The id comes from header 2 of the reply, not from the field, and the local variable
        // shadows that field here. response is not null-checked.
        long groupId = response.getLong((byte) 2);
        unGroupOk(groupId);
    }

    /**
     * 群解散失败回调
     *
     * @param response          服务器回复
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        // The message is the same fixed text whatever the status or response.
        String errMsg = "解散群组失败";
        unGroupFailed(errMsg);
    }


    /**
     * 群解散成功回调
     */
    protected abstract void unGroupOk(long groupId);

    /**
     * 群解散失败回调
     */
    protected abstract void unGroupFailed(String errMsg);

}
