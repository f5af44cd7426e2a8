/*
 * Turns the result of a group-owner change into a reply for the caller and a business-log record.
 * Each outcome first goes to the optional caller callback. It then writes one GROUP_MANAGE entry
 * with subtype "09", the group id as target and the new owner id as parameter. The two entries
 * differ only in result "1" or "0".
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class ChangeOwnerCallback implements ResultCallback<Void> {
    final BusinessLog businessLog;
    final long groupId;
    final long newOwnerId;
    final GroupManagerImpl groupManager;
    final ResultCallback callback;

    ChangeOwnerCallback(GroupManagerImpl groupManagerImpl, ResultCallback resultCallback, BusinessLog businessLog, long groupId, long newOwnerId) {
        this.groupManager = groupManagerImpl;
        this.callback = resultCallback;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.newOwnerId = newOwnerId;
    }

    public void onFailed(int code, String errMsg) {
        if (this.callback != null) {
            // The incoming code and message are dropped, so the caller gets 203024 and a fixed
            // Chinese message saying the owner change failed.
            this.callback.onFailed(203024, "更换群主失败");
        }
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("09").target("" + this.groupId).params("" + this.newOwnerId).result("0").err("更换群主失败").write();
    }

    public void onSuccess(Void aVoid) {
        if (this.callback != null) {
            this.callback.onSuccess(null);
        }
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("09").target("" + this.groupId).params("" + this.newOwnerId).result("1").write();
    }
}
