/*
 * Bridges the mute-state setter to a ResultCallback: success passes on the requested mute flag,
 * and failure reports code 209002 with a fixed message.
 */
package com.meltara.zh.sdk.im.logic.black.service.notify;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

public class SetNotifyMuteReq extends SetNotifyMuteBroker {
    /**
     * Must be non-null, since both hooks call it without a check.
     */
    private final ResultCallback<Boolean> mCallback;

    public SetNotifyMuteReq(long userId, boolean isMute, ResultCallback<Boolean> callback) {
        super(userId, isMute);
        mCallback = callback;
    }

    @Override
    protected void onNotifySetOK(boolean isMute) {
        mCallback.onSuccess(isMute);
    }

    @Override
    protected void onNotifySetNotOK() {
        mCallback.onFailed(209002, "设置通知静音状态到服务器失败！");
    }
}
