/*
 * Builds the request that changes a member-level setting of a group, sending the group id and a
 * type value. Success or failure is forwarded to two argument-free callbacks.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 更改群成员设置
 */
public abstract class DNDBroker extends ZHBroker {
    protected long groupId;
    protected int type;

    protected DNDBroker(long groupId, int type) {
        this.groupId = groupId;
        this.type = type;
    }

    /**
     * 创建Request
     */
    @Override
    public CinRequest createRequest() {
        // Header 13 holds 6, the group goes in header 2 and type goes in header 7. No header 1 is
        // added.
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 6L));
        request.addHeader(new CinHeader((byte) 2, groupId));
        request.addHeader(new CinHeader((byte) 7, type));
        return request;
    }

    /**
     * 更改群成员设置成功回调
     *
     * @param response 服务器回复
     */
    @Override
    public void onResponseOk(CinResponse response) {
        onUpdateGroupSetOk();
    }

    /**
     * 更改群成员设置失败回调
     *
     * @param response          服务器回复
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        // The status and the response are ignored, so callers learn only that the change failed.
        onUpdateGroupSetFailed();
    }


    /**
     * 更改群成员设置成功
     */
    protected abstract void onUpdateGroupSetOk();

    /**
     * 更改群成员设置失败回调
     */
    protected abstract void onUpdateGroupSetFailed();
}
