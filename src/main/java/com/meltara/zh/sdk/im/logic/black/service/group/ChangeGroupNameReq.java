/*
 * Handles the server's reply to editing a group's name and intro. A successful reply carries the
 * server's new version. If it is exactly one past the stored version, the name, intro and version
 * are written locally and a rename notice is published; otherwise the whole group is refreshed
 * from the server. In both cases the group object read here is published and the callback
 * succeeds.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.protocol.group.ChangeGroupNameBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 编辑群名称
 */

class ChangeGroupNameReq extends ChangeGroupNameBroker {
    private ResultCallback<Void> callback;

    ChangeGroupNameReq(long creatorId, long groupId, String newName, String intro, String coverUrl, ResultCallback<Void> callback) {
        super(creatorId, newName, groupId, intro, coverUrl);
        this.callback = callback;
    }

    @Override
    public void onChangeGroupNameOk(long version) {
        ZLog.D("grouptest:" + version);
        GroupService groupService = ZHClientBlack.service(GroupService.class);
        Result<ZHGroup> group = groupService.queryGroupById(groupId);
        if (group.isSuc()) {
            ZHGroup zhGroup = group.result();
            // Worked case: stored version 7 and server version 8 are applied locally; server
            // version 10 means updates were missed, so refreshGroupTotalInfo reloads the group
            // instead.
            if(zhGroup.getVersion() + 1 == version){
                zhGroup.setName(newName);
                zhGroup.setIntroduction(intro);
                zhGroup.setVersion(version);
                groupService.updateZHGroup(zhGroup);
                // This overwrites the request's own newName field with a quoted copy, so it must
                // run after setName above. For example, Team becomes "Team", and the notice reads
                // 您更改群名称为"Team".
                newName = "\"" + newName + "\"";
                String notify = String.format("%1$s更改群名称为%2$s", "您", newName);
                InnerNotifyEvent event = new InnerNotifyEvent(groupId, notify, NotifyTypeDef.GROUP_NAME_CHANGE);
                GodsEye.global().publish(GodsEye.possessOn(event));
            }else {
                GroupWorker.refreshGroupTotalInfo(groupId,0,ResultCallback.EMPTY_CALLBACK);
            }
            // Published in both branches; after the refresh branch it is the copy read before the
            // refresh was started.
            GodsEye.global().publish(GodsEye.possessOn(zhGroup));
            callback.onSuccess(null);
        } else {
            ZhLog.error(ZhLog.ErrBuilder
                    .create(ErrorCode.GROUP_SUBTYPE_NAME_MODIFY)
                    .content("更换群名失败 db异常，groupId:" + groupId));
            callback.onFailed(203028, "更换群名失败");
        }
    }

    @Override
    public void onChangeGroupNameFailed(String errMsg, boolean isTimeOut) {
        // errMsg and isTimeOut are not passed on; every server failure maps to 203028.
        callback.onFailed(203028, "更换群名失败");
    }
}
