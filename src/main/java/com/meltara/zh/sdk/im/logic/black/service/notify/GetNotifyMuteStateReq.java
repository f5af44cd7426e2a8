/*
 * Adapts the mute-state query to a ResultCallback: a parsed state is passed on as success, and
 * every failure is reported with code 209001 and a fixed message.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

public class GetNotifyMuteStateReq extends GetNotifyMuteBroker {

    /**
     * Must be non-null, since both hooks call it without a check.
     */
    private final ResultCallback<Boolean> mCallback;

    public GetNotifyMuteStateReq(long userId, ResultCallback<Boolean> callback) {
        super(userId);
        mCallback = callback;
    }

    @Override
    protected void onGetNotifyMuteOK(boolean isMute) {
        mCallback.onSuccess(isMute);
    }

    @Override
    protected void onGetNotifyMuteNotOK() {
        mCallback.onFailed(209001, "从平台获取推送通知状态失败");
    }
}
