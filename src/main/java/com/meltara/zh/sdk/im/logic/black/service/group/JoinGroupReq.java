/*
 * Completes joining a group after the server accepts the request. A ZHGroup holding only the id is
 * inserted locally, then a create event and a join notice are published, and refreshGroupTotalInfo
 * fills in the group details. The caller's callback fires only after that refresh finishes, and
 * every failure path reports code 203047.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.protocol.group.JoinGroupBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 *    扫码加群
 */

class JoinGroupReq extends JoinGroupBroker {
    private ResultCallback<Void> callback;
    JoinGroupReq(long groupId, String selfAccountName, long groupInviterId, String groupInviterName, ResultCallback<Void> callback) {
        super(groupId, selfAccountName, groupInviterId, groupInviterName);
        this.callback = callback;
    }

    @Override
    protected void onEnterGroupFail(String err) {
        // The server's error text is dropped.
        callback.onFailed(203047, "加入群组请求失败");
    }

    @Override
    protected void onEnterGroupSuc() {

        // Only the id is set here; the group's other data comes from the refresh started below.
        ZHGroup zhGroup = new ZHGroup();
        zhGroup.setId(groupId);
        Result result = ZHClientBlack.service(GroupService.class).insertZHGroup(zhGroup);
        if (result.isSuc()) {
            GroupChangeEvent event = new GroupChangeEvent(zhGroup, GroupChangeType.CREATE);
            GroupChangeEventList list = new GroupChangeEventList();
            list.add(event);
            GodsEye.global().publish(GodsEye.possessOn(list));
            InnerNotifyEvent notifyEvent;
            if (!TextUtils.isEmpty(inviteName)) {
                // The inviter name field is overwritten with its first '/' segment in quotes, so
                // Lee/dept appears in the notice as "Lee".
                inviteName = "\"" + inviteName.split("/")[0] + "\"";
                notifyEvent = new InnerNotifyEvent(groupId, "您通过" + inviteName + "分享的二维码加入了群", NotifyTypeDef.GROUP_BUDDY_ENTER);
            } else {
                notifyEvent = new InnerNotifyEvent(groupId, "您加入了群聊", NotifyTypeDef.GROUP_BUDDY_ENTER);
            }
            GodsEye.global().publish(GodsEye.possessOn(notifyEvent));
            // The result depends on the refresh, not only on the insert: a failed refresh reports
            // failure even though the group row is already inserted and the events are already
            // published.
            GroupWorker.refreshGroupTotalInfo(groupId, 0, new ResultCallback<ZHGroup>() {
                @Override
                public void onFailed(int errCode, String errDesc) {
                    callback.onFailed(203047, "加入群时，群初始化失败");
                }

                @Override
                public void onSuccess(ZHGroup data) {
                    callback.onSuccess(null);
                }
            });
        } else {
            callback.onFailed(203047, "加入群组入库失败");
        }
    }
}
