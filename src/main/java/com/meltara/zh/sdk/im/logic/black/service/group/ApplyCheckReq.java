/*
 * Handles the server's answer after a group owner approves a join application for groupId. On
 * failure it writes a business log and fails the callback. On success it checks the local store
 * and adds sourceId as a member. It then raises the stored member count and publishes a
 * member-change event, the updated group and an in-group notice through GodsEye. Each server
 * answer completes the callback exactly once.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.group.constant.MemberChangeType;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupMemberChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.MemberChangeResultImpl;
import com.meltara.zh.sdk.im.protocol.group.ApplyCheckBroker;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 群主审批入群申请的请求回调
 */

public class ApplyCheckReq extends ApplyCheckBroker {
    /**
     * Completed on every path below: onFailed only when the server rejects the approval, and
     * onSuccess(null) otherwise, even when nothing is written locally.
     */
    ResultCallback<Void> callback;

    protected ApplyCheckReq(long owneId, long sourceId, long inviteId, long groupId, String sourceName, String inviteName, ResultCallback<Void> callback) {
        super(owneId, sourceId, inviteId, groupId, sourceName, inviteName);
        this.callback = callback;
    }

    @Override
    protected void onCheckGroupApplyFailed(String ec) {
        // The business log names the applicant as target and joins group and inviter ids as
        // "groupId|inviteId". Result "0" marks this failure, and the ok path logs the same fields
        // with "1".
        ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.GROUP)
                .target(String.valueOf(sourceId))
                .subType("03")
                .param(groupId + "|" + inviteId)
                .result("0")
        );
        // The server's error string is appended to the fixed message text.
        callback.onFailed(205091, "群主审批服务端返回失败" + ec);
    }

    @Override
    protected void onCheckGroupApplyOk() {
        // A one-element list holding the applicant, so the insert and the event loop below work on
        // the same ids and memberCount grows by users.size(), which is 1.
        List<Long> users = new ArrayList<Long>();
        users.add(sourceId);
        GroupService service = ZHClientBlack.service(GroupService.class);
        Result<ZHGroup> groupResult = service.queryGroupById(groupId);
        // If the group is not in the local store, nothing is written or published, but the caller
        // still gets success.
        if(groupResult.isSuc()){//群存在
            // Only a successful lookup that reports true short-circuits; a failed lookup falls
            // through and the applicant is inserted anyway.
            Result<Boolean> stringResult = service.checkExist(groupId, sourceId);
            if (stringResult.isSuc()) {
                if (stringResult.result()) {//已在群内
                    callback.onSuccess(null);
                    return;
                }
            }
            //1 修改群成员列表
            ZHGroup zhGroup = groupResult.result();
            service.insertContactsWhileInvite(groupId, users);
            //2 更新群
            zhGroup.setMemberCount(zhGroup.getMemberCount() + users.size());
            service.updateZHGroup(zhGroup);
            //3 发送事件
            //3.1 发送客户端群成员变化事件
            GroupMemberChangeEventList event = new GroupMemberChangeEventList();
            event.setGroupId(groupId);
            for (long id : users) {
                MemberChangeResultImpl memberChangeResult = new MemberChangeResultImpl(id, MemberChangeType.JOIN);
                event.add(memberChangeResult);
            }
            GodsEye.global().publish(GodsEye.possessOn(event));
            //3.2 发送群信息变化
            GodsEye.global().publish(GodsEye.possessOn(zhGroup));
            //3.3 发送群通知
            String source = "\"" + sourceName + "\"";
            String invite = "\"" + inviteName + "\"";
            String notify = source + "被" + invite + "加入了群";
            InnerNotifyEvent innerNotifyEvent = new InnerNotifyEvent(groupId,
                    notify,
                    NotifyTypeDef.GROUP_BUDDY_ENTER);
            GodsEye.global().publish(GodsEye.possessOn(innerNotifyEvent));

            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.GROUP)
                    .target(String.valueOf(sourceId))
                    .subType("03")
                    .param(groupId + "|" + inviteId)
                    .result("1")
            );
            callback.onSuccess(null);
        } else {
            callback.onSuccess(null);
        }
    }
}
