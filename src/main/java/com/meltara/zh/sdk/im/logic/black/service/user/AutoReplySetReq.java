/*
 * Sends a new auto-reply flag for a user and reports success with a null result, or error 205037,
 * to the callback.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.user.AutoReplySetBroker;

/**
 * 设置自动回复的worker
 */
class AutoReplySetReq extends AutoReplySetBroker {

    private ResultCallback<Void> mCallback;

    AutoReplySetReq(long userId, int isAutoReply, ResultCallback<Void> callback) {
        super(userId, isAutoReply);
        mCallback = callback;
    }

    @Override
    protected void onSetOk() {
        mCallback.onSuccess(null);
    }

    @Override
    protected void onSetFailed() {
        // The broker's failure carries no detail, so the code and message are fixed.
        mCallback.onFailed(205037, "设置失败");
    }
}
