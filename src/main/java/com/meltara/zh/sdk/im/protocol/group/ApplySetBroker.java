/*
 * Builds the request that sets a group's application type and maps the reply onto two abstract
 * callbacks. A failure carries an error string or null.
 */
package com.meltara.zh.sdk.im.protocol.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 设置群申请类型
 */
public abstract class ApplySetBroker extends ZHBroker {
    protected long userId;
    protected long groupId;
    protected int type;

    /**
     * type is passed through unchanged as an int, and no range is checked here.
     */
    protected ApplySetBroker(long userId, long groupId, int type) {
        this.userId = userId;
        this.groupId = groupId;
        this.type = type;
    }


    /**
     * 创建Request
     */
    @Override
    public CinRequest createRequest() {
        // Header 13 holds the fixed value 80, followed by the user in header 1, the group in
        // header 2 and type in header 10.
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 80L));
        request.addHeader(new CinHeader((byte) 1, userId));
        request.addHeader(new CinHeader((byte) 2, groupId));
        request.addHeader(new CinHeader((byte) 10, type));
        return request;
    }

    /**
     * 更新群申请设置成功回调
     *
     * @param response 服务器回复
     */
    @Override
    public void onResponseOk(CinResponse response) {
        onUpdateGroupApplyOk();
    }

    /**
     * 更新群申请设置失败回调
     *
     * @param response          服务器回复
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        // Unlike ApplyCheckBroker, this method does not read header 10 of the reply. The message
        // is getErrMsg when the response exists and that text is non-empty, and null otherwise, so
        // an empty string never reaches the callback.
        String errMsg = null;
        if (response != null && !TextUtils.isEmpty(response.getErrMsg())) {
            errMsg = response.getErrMsg();
        }
        onUpdateGroupApplyFailed(errMsg);
    }


    /**
     * 更新群申请设置成功回调
     */
    protected abstract void onUpdateGroupApplyOk();

    /**
     * 更新群申请设置失败回调
     */
    protected abstract void onUpdateGroupApplyFailed(String errMsg);
}
