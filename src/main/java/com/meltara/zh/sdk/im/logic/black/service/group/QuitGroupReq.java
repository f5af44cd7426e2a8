/*
 * Handles the outcome of a quit-group request: the broker base class gets the group id and name,
 * and one of the two callbacks below then settles the caller's ResultCallback. On success the
 * group is removed locally and a delete event is broadcast before the caller is told.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;
import com.meltara.zh.sdk.im.protocol.group.QuitGroupBroker;

import org.meltara.zhaohu.godseye.GodsEye;

class QuitGroupReq extends QuitGroupBroker {
    ResultCallback<Void> callback;

    QuitGroupReq(long groupId, String groupName, ResultCallback<Void> callback) {
        super(groupId, groupName);
        this.callback = callback;
    }

    @Override
    public void onQuitOk() {
        // Local removal comes first, then the published event, then onSuccess with null, so the
        // caller hears of success only after both.
        ZHClientBlack.service(GroupService.class).deleteGroup(this.groupId);
        ZHGroup group = new ZHGroup(this.groupId);
        GroupChangeEvent event = new GroupChangeEvent(group, GroupChangeType.DELETE);
        GroupChangeEventList list = new GroupChangeEventList();
        list.add(event);
        GodsEye.global().publish(GodsEye.possessOn(list));
        callback.onSuccess(null);
    }

    @Override
    public void onQuitFailed(String errMsg, boolean noResp) {
        // errMsg and noResp are not passed on; every failure reaches the caller as the same fixed
        // code and message.
        callback.onFailed(203025,"退出群组失败");
    }
}
