/*
 * Hands the List<Long> data through as it is on success, and turns every failure into code 201051
 * with fixed text.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

import java.util.List;

class MsgManagerImpl$5 implements ResultCallback<List<Long>> {
    final MsgManagerImpl outer;
    final ResultCallback callback;

    MsgManagerImpl$5(MsgManagerImpl outer, ResultCallback callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void onFailed(int code, String msg2) {
        // The incoming code and msg2 are dropped, so the caller cannot tell one failure cause from
        // another.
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
