/*
 * Passes a List<Long> result unchanged to the caller's callback on success. Any failure reaches
 * the caller as 201051 with a fixed message.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import java.util.List;

class MsgManagerImpl$4 implements ResultCallback<List<Long>> {
    final MsgManagerImpl outer;
    final ResultCallback callback;

    MsgManagerImpl$4(MsgManagerImpl outer, ResultCallback callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void onFailed(int code, String msg2) {
        // Nothing is logged, and with a null callback both outcomes do nothing.
        if (callback != null) {
            callback.onFailed(201051, "批量设置会话状态失败");
        }
    }

    @Override
    public void onSuccess(List<Long> data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

}
