/*
 * Handles the server's reply to a group invite. When the reply holds a non-empty user list, it
 * updates the local group either directly, if the reply's version follows the stored one, or by
 * requesting a full refresh. It then publishes member-join and group events, reports success and
 * posts a local notice naming the invitees. A null or empty list is reported as success with null
 * data, and a failed request as failure 203031.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.group.constant.MemberChangeType;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupMemberChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.MemberChangeResultImpl;
import com.meltara.zh.sdk.im.protocol.group.InviteMemberBroker;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 群聊邀人
 */

class InviteMemberReq extends InviteMemberBroker {

    /**
     * Receives the invited users on success; set once in the constructor.
     */
    ResultCallback<List<ZHUser>> callback;

    InviteMemberReq(long groupId, String inviterName, ArrayList<CinBody> inviteBodies,
                    List<ZHUser> invitedUsers, ResultCallback<List<ZHUser>> callback) {
        super(groupId, inviterName, inviteBodies, invitedUsers);
        this.callback = callback;
    }
    @Override
    public void onInviteOk( List<ZHUser> users, long version) {
        if (users != null && users.size() > 0) {
            final List<Long> groupIds = new ArrayList<>();
            final List<String> userNames = new ArrayList<>();
            for (ZHUser zhUser : users) {
                groupIds.add(zhUser.getId());
                userNames.add(zhUser.getName());
            }

            ZLog.D(groupId + " : " + users.size() + " version:" + version);
            GroupService service = ZHClientBlack.service(GroupService.class);
            Result result = service.queryGroupById(groupId);
            if (result.isSuc()) {
                ZHGroup zhGroup = (ZHGroup) result.result();
                // Example: with stored version 5, reply version 6 inserts the members locally and
                // raises the member count by the number invited. Reply version 8 instead triggers
                // refreshGroupTotalInfo and leaves the local count unchanged.
                if (zhGroup.getVersion() + 1 == version) {//群组版本连续时直接更新本地数据
                    service.insertContactsWhileInvite(groupId, groupIds);
                    zhGroup.setVersion(version);
                    zhGroup.setMemberCount(zhGroup.getMemberCount() + groupIds.size());
                    service.updateZHGroup(zhGroup);
                } else {
                    // Uses accountID 0 and an empty callback, so nothing waits for the refresh.
                    // The events below still publish the group object as it was read from the
                    // database.
                    GroupWorker.refreshGroupTotalInfo(groupId, 0, ResultCallback.EMPTY_CALLBACK);
                }
                GroupMemberChangeEventList eventList = new GroupMemberChangeEventList();
                eventList.setGroupId(groupId);
                for (ZHUser zhUser : users) {
                    eventList.add(new MemberChangeResultImpl(zhUser.getId(), MemberChangeType.JOIN));
                }
                //群成员添加后
                GodsEye.global().publish(GodsEye.possessOn(eventList));
                //群数据更新
                GodsEye.global().publish(GodsEye.possessOn(zhGroup));
                // Success is reported after both events are published and before the notice text
                // is built.
                callback.onSuccess(users);
                StringBuilder names = new StringBuilder();
                if (userNames.size() > 0) {
                    for (int i = 0; i < userNames.size(); i++) {
                        names.append("\"");
                        // Only the part of each name before the first '/' is shown, wrapped in
                        // quotes and followed by the '、' separator.
                        names.append(userNames.get(i).split("/")[0]);
                        names.append("\"");
                        names.append("、");

                    }
                }
                if (!TextUtils.isEmpty(names)) {
                    // substring drops the trailing separator. For the names A/x and B, the notice
                    // lists "A"、"B".
                    InnerNotifyEvent event = new InnerNotifyEvent(groupId, "你邀请" + names.substring(0, names.length() - 1) + "加入了群", NotifyTypeDef.GROUP_BUDDY_ENTER);
                    GodsEye.global().publish(GodsEye.possessOn(event));
                }
            } else {
                // A failed local lookup of the group is reported as a failure even though the
                // server accepted the invite.
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_INVITE).content("邀请用户入群DB ERR groupId:" + groupId));
                callback.onFailed(203031, "邀请用户入群失败");
            }
        } else {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onInviteFailed(String errorMessage, boolean isOverTime) {
        // errorMessage and isOverTime are not passed on; every failure gives the same code and
        // text.
        callback.onFailed(203031, "邀请用户入群请求失败");
    }

}
