/*
 * Relays the result of fetching a group notice to the caller's callback, writing a success or
 * failure business log entry for the group first. The service's error code and description are
 * replaced by a fixed code and message. When the callback is null, only the log entry is written.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.api.group.model.IGroup;

class GetNoticeCallback implements ResultCallback<IGroup> {

    final GroupManagerImpl manager;
    final BusinessLog businessLog;
    final long groupId;
    final ResultCallback callback;

    GetNoticeCallback(GroupManagerImpl manager, BusinessLog businessLog, long groupId, ResultCallback callback) {
        this.manager = manager;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void onFailed(int code, String desc) {
        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("15").target(groupId + "").result("0").err("获取群公告失败").write();

        if (null != callback) {
            callback.onFailed(203042, "获取群公告失败");
        }
    }

    @Override
    public void onSuccess(IGroup data) {
        // On success the fetched group is passed on unchanged.
        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("15").target(groupId + "").result("1").write();

        if (null != callback) {
            callback.onSuccess(data);
        }
    }
}
