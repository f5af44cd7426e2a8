/*
 * Relays the outcome of setting a group's invite switch and records it twice before notifying the
 * optional caller callback. One record is a GROUP_MANAGE entry with subtype "17", written through
 * BusinessLog, whose parameter is "是" or "否". The other is a GROUP entry with subtype "01",
 * written through ZhLog.business, whose parameter is "1" or "0". Both carry the group id as target
 * and the same result value. Failures reach the caller as 203034.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class SetInviteSwitchCallback implements ResultCallback<Void> {
    final BusinessLog businessLog;
    final long groupId;
    final boolean isApply;
    final GroupManagerImpl groupManager;
    final ResultCallback callback;

    SetInviteSwitchCallback(GroupManagerImpl groupManagerImpl, BusinessLog businessLog, long groupId, boolean isApply, ResultCallback resultCallback) {
        this.groupManager = groupManagerImpl;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.isApply = isApply;
        this.callback = resultCallback;
    }

    public void onFailed(int code, String errMsg) {
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("17").target("" + this.groupId).params(this.isApply ? "是" : "否").result("0").err("设置群聊邀请开关失败").write();
        // The second record encodes isApply as "1"/"0" rather than the Chinese yes/no used above.
        // For example, isApply=false writes "否" in the first entry and "0" in this one. It carries
        // no error text.
        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.GROUP).subType("01").target(String.valueOf(this.groupId)).param(this.isApply ? "1" : "0").result("0"));
        if (this.callback != null) {
            this.callback.onFailed(203034, "设置群聊邀请开关失败");
        }
    }

    public void onSuccess(Void aVoid) {
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("17").target("" + this.groupId).params(this.isApply ? "是" : "否").result("1").write();
        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.GROUP).subType("01").target(String.valueOf(this.groupId)).param(this.isApply ? "1" : "0").result("1"));
        if (this.callback != null) {
            this.callback.onSuccess(null);
        }
    }
}
