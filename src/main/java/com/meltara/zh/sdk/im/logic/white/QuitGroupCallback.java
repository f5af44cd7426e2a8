/*
 * Reports the outcome of leaving a group under GROUP_MANAGE subtype "13", with the group id as
 * target and no parameter. It then notifies the optional caller callback. Any failure reaches the
 * caller as 203018.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class QuitGroupCallback implements ResultCallback<Void> {
    final BusinessLog businessLog;
    final long groupId;
    final ResultCallback callback;
    final GroupManagerImpl groupManager;

    QuitGroupCallback(GroupManagerImpl groupManagerImpl, BusinessLog businessLog, long groupId, ResultCallback resultCallback) {
        this.groupManager = groupManagerImpl;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.callback = resultCallback;
    }

    public void onFailed(int code, String errMsg) {
        // The log is written before the caller hears of the failure, and the server's code and
        // message are not kept in either.
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("13").target("" + this.groupId).result("0").err("退群失败").write();
        if (this.callback != null) {
            this.callback.onFailed(203018, "退群失败");
        }
    }

    public void onSuccess(Void aVoid) {
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("13").target("" + this.groupId).result("1").write();
        if (this.callback != null) {
            this.callback.onSuccess(null);
        }
    }
}
