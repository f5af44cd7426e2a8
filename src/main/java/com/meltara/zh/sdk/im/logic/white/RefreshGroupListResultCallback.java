/*
 * Passes the Integer result of a group list refresh straight to the caller's callback, if there is
 * one, and then logs the outcome under the group type. Nothing is read from local storage. On
 * success the integer is also added to the log parameters. On failure the service's code and
 * description are replaced by 203013 and a fixed message.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class RefreshGroupListResultCallback implements ResultCallback<Integer> {

    final GroupManagerImpl manager;
    final ResultCallback callback;
    final BusinessLog businessLog;
    final int groupType;

    RefreshGroupListResultCallback(GroupManagerImpl manager, ResultCallback resultCallback, BusinessLog businessLog, int groupType) {
        this.manager = manager;
        this.callback = resultCallback;
        this.businessLog = businessLog;
        this.groupType = groupType;
    }


    @Override
    public void onFailed(int code, String desc) {
        // The caller is notified before the log entry is written, so a callback that throws would
        // stop the entry from being written.
        if (null != callback) {
            callback.onFailed(203013, "刷新群组列表失败");
        }
        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("02").params(groupType + "").result("0").err("刷新群组列表失败").write();
    }

    @Override
    public void onSuccess(Integer integer) {
        if (null != callback) {
            callback.onSuccess(integer);
        }
        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("02").params(groupType + "", integer + "").result("1").write();
    }
}
