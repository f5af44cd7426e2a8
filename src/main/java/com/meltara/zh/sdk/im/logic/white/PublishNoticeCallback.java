/*
 * Relays the result of publishing a group notice. It logs success or failure against the group,
 * then calls the caller's callback if one was given. Failures use a fixed code and message instead
 * of the service's. Success passes null, because there is no payload.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class PublishNoticeCallback implements ResultCallback<Void> {

    final GroupManagerImpl manager;
    final BusinessLog businessLog;
    final long groupId;
    final ResultCallback callback;


    PublishNoticeCallback(GroupManagerImpl manager, BusinessLog businessLog, long groupId, ResultCallback callback) {
        this.manager = manager;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void onFailed(int code, String desc) {
        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("16").target(groupId + "").result("0").err("发布群公告失败").write();

        if (null != callback) {
            callback.onFailed(203040, "发布群公告失败");
        }
    }

    @Override
    public void onSuccess(Void data) {
        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("16").target(groupId + "").result("1").write();
        if (null != callback) {
            callback.onSuccess(null);
        }
    }
}
