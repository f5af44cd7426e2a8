/*
 * Relays the outcome of changing a group's message setting to the optional caller callback,
 * turning failures into 203008. It then logs GROUP_MANAGE subtype "10" with the group id as
 * target.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;

class SetGroupMsgTypeCallback implements ResultCallback<Void> {
    final BusinessLog businessLog;
    final long groupId;
    final boolean dnd;
    final GroupManagerImpl groupManager;
    final ResultCallback callback;

    SetGroupMsgTypeCallback(GroupManagerImpl groupManagerImpl, ResultCallback resultCallback, BusinessLog businessLog, long groupId, boolean dnd) {
        this.groupManager = groupManagerImpl;
        this.callback = resultCallback;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.dnd = dnd;
    }

    public void onFailed(int code, String errMsg) {
        if (this.callback != null) {
            this.callback.onFailed(203008, "设置群消息类型失败");
        }
        // The boolean dnd is logged as the Chinese "是" for true or "否" for false. For example,
        // dnd=true with a failure writes parameter "是", result "0" and the fixed error text.
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("10").target("" + this.groupId).params(this.dnd ? "是" : "否").result("0").err("设置群消息类型失败").write();
    }

    public void onSuccess(Void aVoid) {
        if (this.callback != null) {
            this.callback.onSuccess(null);
        }
        this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("10").target("" + this.groupId).params(this.dnd ? "是" : "否").result("1").write();
    }
}
