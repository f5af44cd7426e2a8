/*
 * Relays a Long result from a group operation to the caller, logging the outcome against the group
 * first. On failure the service's description is kept but its code is replaced by 203045. The
 * callback is called without a null check, so callers must supply one.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class GroupLongCallback implements ResultCallback<Long> {

    final GroupManagerImpl manager;
    final BusinessLog businessLog;
    final long groupId;
    final ResultCallback callback;

    GroupLongCallback(GroupManagerImpl manager, BusinessLog businessLog, long groupId, ResultCallback callback) {
        this.manager = manager;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void onFailed(int code, String desc) {
        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("14").target(groupId + "").result("0").err(desc).write();
        callback.onFailed(203045, desc);
    }

    @Override
    public void onSuccess(Long value) {
        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("14").target(groupId + "").result("1").write();
        callback.onSuccess(value);
    }
}
