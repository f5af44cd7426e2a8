/*
 * Handles the server's reply to transferring group ownership. On success it compares the server
 * version with the stored one. A version exactly one higher is applied locally and the group is
 * published; any other version triggers a full refresh. For groups whose type is 1 it then
 * publishes a notice naming the new owner and reports success. A missing local group or a server
 * failure fails the callback.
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
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.protocol.group.ChangeOwnerBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 更换群主
 */

class ChangeOwnerReq extends ChangeOwnerBroker {
    ResultCallback<Void> callback;

    ChangeOwnerReq(long owneId, long groupId, long newOwnerId, ResultCallback<Void> callback) {
        super(owneId, groupId, newOwnerId);
        this.callback = callback;
    }

    @Override
    public void onChangeCreatorOK(long version) {
        GroupService groupService = ZHClientBlack.service(GroupService.class);
        Result<ZHGroup> group = groupService.queryGroupById(groupId);
        ZLog.D("grouptest:" + version);
        if (group.isSuc()) {
            ZHGroup zhGroup = group.result();
            //版本连续时直接更新本地，否则全量刷新群信息
            if(zhGroup.getVersion() + 1 == version){
                // For example, stored version 4 and server version 5 are applied here; server
                // version 7 goes to the refresh branch.
                zhGroup.setOwnerId(newOwnerId);
                zhGroup.setVersion(version);
                groupService.updateZHGroup(zhGroup);
                //群信息变化事件
                GodsEye.global().publish(GodsEye.possessOn(zhGroup));
            }else {
                GroupWorker.refreshGroupTotalInfo(groupId,0,ResultCallback.EMPTY_CALLBACK);
            }

            // The notice is sent whichever version branch ran.
            if (zhGroup.getGroupType() == 1) {
                Result<ZHUser> zhUserResult = ZHClientBlack.service(UserService.class).queryZHUserById(newOwnerId);
                String notify;
                if (zhUserResult.isSuc()) {
                    ZHUser zhUser = zhUserResult.result();
                    // Only the text before the first slash is shown: a name A/B gives "A"已成为新群主,
                    // and a name without a slash is used whole.
                    String divide[] = zhUser.getName().split("/");
                    notify = "\"" + divide[0] + "\"已成为新群主";
                } else {
                    // When the new owner is not found locally, a generic notice without a name is
                    // used.
                    notify = "群主发生变更";
                }
                InnerNotifyEvent event = new InnerNotifyEvent(groupId, notify, NotifyTypeDef.GROUP_OWNER_CHANGE);
                GodsEye.global().publish(GodsEye.possessOn(event));
            }

            callback.onSuccess(null);
        } else {
            // The log carries both ids. The callback gets the same code and text as a server
            // failure, so callers cannot tell the two apart.
            ZhLog.error(ZhLog.ErrBuilder
                    .create(ErrorCode.GROUP_SUBTYPE_OWNER_TRANSFER)
                    .content("更换群主失败，db异常 groupId:" + groupId + " , newOwnerId:" + newOwnerId));
            callback.onFailed(203024, "请求更换群组失败");
        }

    }

    @Override
    public void onChangeCreatorFailed() {
        callback.onFailed(203024, "请求更换群组失败");
    }
}
