/*
 * Relays the result of fetching a group's join-application list to the caller and logs it under
 * GROUP_MANAGE subtype "18" with the group id as target. Logging happens before the caller is
 * notified on both paths.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroupApply;

import java.util.List;

class GroupApplyListCallback implements ResultCallback<List<ZHGroupApply>> {
    final BusinessLog businessLog;
    final long groupId;
    final GroupManagerImpl groupManager;
    final ResultCallback callback;

    GroupApplyListCallback(GroupManagerImpl groupManagerImpl, BusinessLog businessLog, long groupId, ResultCallback resultCallback) {
        this.groupManager = groupManagerImpl;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.callback = resultCallback;
    }

    public void onFailed(int code, String errMsg) {
        // The original code and message are replaced by 203035 and a fixed message; only the
        // failure entry carries an err text.
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("18").target("" + this.groupId).result("0").err("获取入群审批列表失败").write();
        if (this.callback != null) {
            this.callback.onFailed(203035, "获取入群审批列表失败");
        }
    }

    public void onSuccess(List<ZHGroupApply> list) {
        // The number of applications is logged as the parameter, so list must be non-null or this
        // line throws before the caller is told.
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("18").target("" + this.groupId).params("" + list.size()).result("1").write();
        if (this.callback != null) {
            this.callback.onSuccess(list);
        }
    }
}
