/*
 * Asks for a user's auto-reply setting and passes the returned value, or error 205036 on failure,
 * to the callback.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.user.AutoReplyGetBroker;

/**
 * 获取自动回复请求
 */
class AutoReplyGetReq extends AutoReplyGetBroker {

    /**
     * Flag values the callback may receive: 1 for on and 0 for off. onGetOk passes the raw int
     * without checking it against them.
     */
    public static final int AutoReplyON = 1;

    public static final int AutoReplyOFF = 0;

    private ResultCallback<Integer> mCallback;

    AutoReplyGetReq(long userId, ResultCallback<Integer> callback) {
        super(userId);
        mCallback = callback;
    }

    @Override
    protected void onGetOk(int isAutoReply) {
        mCallback.onSuccess(isAutoReply);
    }

    @Override
    protected void onGetFailed() {
        mCallback.onFailed(205036, "获取数据失败");
    }
}
