/*
 * Handles the reply to a group dissolve request. On success it deletes the group locally,
 * publishes a DELETE change event and returns the group id. On failure it forwards the server
 * message with code 203075.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;
import com.meltara.zh.sdk.im.protocol.group.DissolveGroupBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 解散群
 */
public class DissolveGroupReq extends DissolveGroupBroker {

    ResultCallback<Long> callback;

    /**
     * 解散群
     */
    DissolveGroupReq(long userId, long gid, ResultCallback<Long> callback) {
        super(userId, gid);
        this.callback = callback;
    }

    @Override
    public void unGroupOk(long gid) {
        ZHClientBlack.service(GroupService.class).deleteGroup(gid);
        // The group object carries only the id, because the stored record was just deleted.
        ZHGroup showGroup = new ZHGroup(gid);

        GroupChangeEvent event = new GroupChangeEvent(showGroup, GroupChangeType.DELETE);
        GroupChangeEventList events = new GroupChangeEventList();
        events.add(event);
        GodsEye.global().publish(GodsEye.possessOn(events));

        callback.onSuccess(gid);
    }

    @Override
    public void unGroupFailed(String errMsg) {
        callback.onFailed(203075, errMsg);
    }
}
