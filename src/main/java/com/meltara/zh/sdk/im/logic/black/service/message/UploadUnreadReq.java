package com.meltara.zh.sdk.im.logic.black.service.message;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.message.UploadUnreadBroker;

/**
 * 功能描述:上传未读消息数
 */
public class UploadUnreadReq extends UploadUnreadBroker {
    private ResultCallback<Void> callback;

    /**
     * The outcome goes to the callback, a failure under 203028 as for the read-state uploads.
     */
    protected UploadUnreadReq(long sessionId, int unreadCount, ResultCallback<Void> callback) {
        super(sessionId, unreadCount);
        this.callback = callback;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        callback.onSuccess(null);
    }

    @Override
    public void onRespNotOk(byte status, CinResponse response) {
        callback.onFailed(203028, "上传未读数失败");
    }
}
