/*
 * Builds the request that sets a remark on another user and turns the server's reply into one of
 * two argument-free callbacks that a subclass supplies. createRequest produces the outgoing
 * message, and the two response overrides forward to onUpdateOk or onUpdateFailed without passing
 * on anything from the reply.
 */
package com.meltara.zh.sdk.im.protocol.friend;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 修改备注协议
 *
 */
public abstract class UpdateRemarkBroker extends ZHBroker {
    /**
     * Private, unlike targetId and remark, so subclasses cannot read it; it is sent as header 1.
     */
    private long selfId;
    protected long targetId;
    protected String remark;

    protected UpdateRemarkBroker(long selfId, long targetId, String remark) {
        this.selfId = selfId;
        this.targetId = targetId;
        this.remark = remark;
    }


    /**
     * 创建Request
     */
    @Override
    public CinRequest createRequest() {
        // The group brokers build request type 16, but this one uses type 98. Header 13 carries
        // the fixed value 23, the target goes in header 2 and the remark text in header 19.
        CinRequest request = new CinRequest((byte) 98);
        request.addHeader(new CinHeader((byte) 13, (byte) 23));
        request.addHeader(new CinHeader((byte) 1, selfId));
        request.addHeader(new CinHeader((byte) 2, targetId));
        request.addHeader(new CinHeader((byte) 19, remark));
        return request;
    }

    /**
     * 修改备注成功回调
     *
     * @param response 服务器回复
     */
    @Override
    public void onResponseOk(CinResponse response) {
        onUpdateOk();
    }

    /**
     * 修改备注失败回调
     *
     * @param response          服务器回复
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        // Both the status byte and the response are ignored, so subclasses learn only that the
        // update failed.
        onUpdateFailed();
    }

    /**
     * 修改备注成功回调
     */
    protected abstract void onUpdateOk();

    /**
     * 修改备注失败回调
     */
    protected abstract void onUpdateFailed();
}
