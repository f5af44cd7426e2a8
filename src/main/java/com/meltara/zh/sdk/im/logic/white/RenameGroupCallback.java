/*
 * Relays a group rename outcome to the optional caller callback, then logs it under GROUP_MANAGE
 * subtype "08". The new name is the parameter, so both log entries show which name was attempted.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class RenameGroupCallback implements ResultCallback<Void> {
    final BusinessLog businessLog;
    final long groupId;
    final String newName;
    final GroupManagerImpl groupManager;
    final ResultCallback callback;

    RenameGroupCallback(GroupManagerImpl groupManagerImpl, ResultCallback resultCallback, BusinessLog businessLog, long groupId, String newName) {
        this.groupManager = groupManagerImpl;
        this.callback = resultCallback;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.newName = newName;
    }

    public void onFailed(int code, String errMsg) {
        if (this.callback != null) {
            // The caller sees 203023 with a fixed message whatever code the server returned.
            this.callback.onFailed(203023, "更换群名失败");
        }
        // Unlike the quit and apply-list callbacks, the log entry here is written after the caller
        // is notified.
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("08").target("" + this.groupId).params(this.newName).result("0").err("更换群名失败").write();
    }

    public void onSuccess(Void aVoid) {
        if (this.callback != null) {
            this.callback.onSuccess(null);
        }
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("08").target("" + this.groupId).params(this.newName).result("1").write();
    }
}
