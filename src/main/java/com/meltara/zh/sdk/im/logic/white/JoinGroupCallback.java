/*
 * Maps a join-group request's outcome onto the optional caller callback, turning any failure into
 * code 203029 with a fixed message. No log is written on either path.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;

class JoinGroupCallback implements ResultCallback<Void> {
    final GroupManagerImpl groupManager;
    final ResultCallback callback;

    JoinGroupCallback(GroupManagerImpl groupManagerImpl, ResultCallback resultCallback) {
        this.groupManager = groupManagerImpl;
        this.callback = resultCallback;
    }

    public void onFailed(int code, String errMsg) {
        if (this.callback != null) {
            this.callback.onFailed(203029, "加群失败");
        }
    }

    public void onSuccess(Void aVoid) {
        if (this.callback != null) {
            this.callback.onSuccess(null);
        }
    }
}
