/*
 * Relays a group-info fetch to the caller, passing the group through on success and replacing any
 * failure with ResultCode.GROUP_FETCH_GROUP_INFO_FAILED and a fixed message.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;

class FetchGroupCallback implements ResultCallback<ZHGroup> {
    final GroupManagerImpl groupManager;
    final ResultCallback callback;

    FetchGroupCallback(GroupManagerImpl groupManagerImpl, ResultCallback resultCallback) {
        this.groupManager = groupManagerImpl;
        this.callback = resultCallback;
    }

    public void onFailed(int code, String errMsg) {
        // callback is used without a null check in both methods, so it must be non-null.
        this.callback.onFailed(ResultCode.GROUP_FETCH_GROUP_INFO_FAILED, "拉取群信息失败");
    }

    public void onSuccess(ZHGroup zhGroup) {
        this.callback.onSuccess(zhGroup);
    }
}
