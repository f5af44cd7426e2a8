/*
 * Builds the request that hands group ownership to another member. Success is reported with the
 * sequence read from the reply, and failure is reported with no details.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class ChangeOwnerBroker extends ZHBroker {
    protected long groupId;
    /**
     * Package-private, unlike the other fields. It holds the selfId constructor argument and is
     * sent as header 1.
     */
    long userId;
    protected long newOwnerId;

    protected ChangeOwnerBroker(long groupId, long selfId, long newOwnerId) {
        this.groupId = groupId;
        this.userId = selfId;
        this.newOwnerId = newOwnerId;
    }


    /**
     * 创建Request
     */
    @Override
    public CinRequest createRequest() {
        // Header 13 holds 49. newOwnerId is written twice, into headers 18 and 2, and groupId goes
        // in header 19.
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 49L));
        request.addHeader(new CinHeader((byte) 1, userId));
        request.addHeader(new CinHeader((byte) 18, newOwnerId));
        request.addHeader(new CinHeader((byte) 2, newOwnerId));
        request.addHeader(new CinHeader((byte) 19, groupId));
        return request;
    }

    /**
     * 更改群创建者成功回调
     *
     * @param response 服务器回复
     */
    @Override
    public void onResponseOk(CinResponse response) {
        // Reads header 21 from the reply without a null check and passes it straight to the
        // subclass.
        onChangeCreatorOK(response.getLong((byte) 21));
    }

    /**
     * 更改群创建者失败回调
     *
     * @param response          服务器回复
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        onChangeCreatorFailed();
    }


    /**
     * 更改群创建者成功回调
     */
    protected abstract void onChangeCreatorOK(long seq);

    /**
     * 更改群创建者失败回调
     */
    protected abstract void onChangeCreatorFailed();
}
