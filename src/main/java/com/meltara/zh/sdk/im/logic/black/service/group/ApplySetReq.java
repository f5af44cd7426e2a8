/*
 * Handles the server's reply to changing a group's apply type. On server failure the callback
 * fails. On success it reads the local group, stores the new type and copies it onto the object it
 * read. It then publishes that group and an in-group switch notice and reports success. The DB
 * write comes before any event, so listeners only hear of the change once it is stored.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.protocol.group.ApplySetBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 设置群聊邀请请求回调
 */

public class ApplySetReq extends ApplySetBroker {
    ResultCallback<Void> callback;

    ApplySetReq(long creatorId, long groupId, int applyTypeValue, ResultCallback<Void> callback) {
        super(creatorId, groupId, applyTypeValue);
        this.callback = callback;
    }

    @Override
    protected void onUpdateGroupApplyFailed(String code) {
        callback.onFailed(205082, "设置群聊邀请服务端返回失败" + code);
    }

    @Override
    protected void onUpdateGroupApplyOk() {
        GroupService service = ZHClientBlack.service(GroupService.class);
        ZHResult<ZHGroup> groupZHResult = service.queryGroupById(groupId);
        // A group missing locally fails the call without touching the DB, even though the server
        // accepted the change.
        if(!groupZHResult.isSuc()){
            callback.onFailed(205082, "设置群消息失败");
            return;
        }
        Result<Void> update = service.updateGroupApplyType(groupId, type);
        if (update.isSuc()) {
            ZHGroup zhGroup = groupZHResult.result();
            zhGroup.setGroupApplyType(type);
            //群信息变化事件
            GodsEye.global().publish(GodsEye.possessOn(zhGroup));

            // Type 1 yields the enable notice and type 2 the restore-default notice; any other
            // value leaves notify null when the event is built.
            String notify = null;
            if (type == 1) {
                notify = "群主已启用“群聊邀请确认”, 群成员需群主确认才能邀请朋友进群";
            } else if (type == 2) {
                notify = "群主已恢复默认进群方式";
            }
            InnerNotifyEvent event = new InnerNotifyEvent(groupId, notify, NotifyTypeDef.GROUP_APPLY_SWITCH);

            GodsEye.global().publish(GodsEye.possessOn(event));
            callback.onSuccess(null);
        } else {
            // Here the server accepted the change but the local write did not; this is logged and
            // reported with the same code as the server-failure path.
            ZhLog.error(ZhLog.ErrBuilder
                    .create(ErrorCode.GROUP_SUBTYPE_APPLY_SET)
                    .content("群聊邀请设置请求成功，DB更新失败，groupId=" + groupId));
            callback.onFailed(205082, "设置群消息失败");
        }
    }
}
