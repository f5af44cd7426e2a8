/*
 * Handles the result of removing members from a group. On success it builds a display string of
 * the removed members' names. It applies the change to the local group only when the server
 * version is exactly one ahead; otherwise it starts a full group refresh. It then publishes a
 * notice (group type 1 only), a list of member-leave events and the group, and returns the removed
 * ids. If the local group cannot be loaded, it logs the problem and fails with 203035.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.group.constant.MemberChangeType;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupMemberChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.MemberChangeResultImpl;
import com.meltara.zh.sdk.im.protocol.group.DeleteMemberBroker;

import java.util.ArrayList;
import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;

class DeleteMemberReq extends DeleteMemberBroker {

    /**
     * Receives the removed member ids on success.
     */
    ResultCallback<List<Long>> callback;

    DeleteMemberReq(long groupId, String channelUserId, List<ZHUser> zhMembers,
                    ResultCallback<List<Long>> callback) {
        super(groupId, channelUserId, zhMembers);
        this.callback = callback;
    }

    @Override
    public void onKickOk(List<Long> kickedMembers, long version) {
        final GroupService groupService = ZHClientBlack.service(GroupService.class);
        List<Long> kickedIds = new ArrayList<>();
        // Stays empty when the server reports no removed members.
        String des = "";
        if (kickedMembers.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (long id : kickedMembers) {
                // Stays empty when the user lookup fails, so that member shows as an empty quoted
                // entry.
                String name = "";
                ZHResult<ZHUser> r = ZHClientBlack
                        .service(UserService.class).queryZHUserById(id);
                if (r.isSuc()) {
                    ZHUser zhUser = r.result();
                    name = zhUser.getShowName();
                }
                sb.append("\"");
                // Only the text before the first "/" of the show name is kept. For example
                // "Ann/Sales" gives "Ann", and a name without "/" is kept whole.
                sb.append(name.split("/")[0]);
                sb.append("\"");
                sb.append("、");

                kickedIds.add(id);
            }
            // Drops the trailing 、 separator. For example, members A and B give "A"、"B", with each
            // name in quotes.
            des = sb.substring(0, sb.length() - 1);
        }

        ZHResult<ZHGroup> result = groupService.queryGroupById(groupId);
        if (result.isSuc()) {
            ZHGroup zhGroup = result.result();
            // Example: local version 7 and server version 8 means this removal is the only change,
            // so it is applied locally. A server version of 9 means another change was missed, so
            // the whole group is refreshed instead.
            if (zhGroup.getVersion() + 1 == version) {
                groupService.deleteMembers(groupId, kickedIds);
                zhGroup.setVersion(version);
                // Example: 20 members with 3 removed gives 17.
                int num = zhGroup.getMemberCount() - kickedMembers.size();
                zhGroup.setMemberCount(num);
                groupService.updateZHGroup(zhGroup);
            } else {
                //同步群资料
                GroupWorker.refreshGroupTotalInfo(groupId, 0L, ResultCallback.EMPTY_CALLBACK);
            }
            // 通知踢人
            if (zhGroup.getGroupType() == 1) {
                // The notice is worded in the first person, as the remover.
                final String content = String.format("您将%s移出了群聊", des);
                InnerNotifyEvent innerNotifyEvent = new InnerNotifyEvent(groupId, content,
                        NotifyTypeDef.GROUP_BUDDY_KICK_OTHER);
                GodsEye.global().publish(GodsEye.possessOn(innerNotifyEvent));
            }

            // Holds one LEAVE entry per removed id. It is published whichever version branch was
            // taken.
            final GroupMemberChangeEventList changeEventList = new GroupMemberChangeEventList();
            changeEventList.setGroupId(groupId);
            for (long memberId : kickedMembers) {
                MemberChangeResultImpl memberChangeResultImpl = new MemberChangeResultImpl(memberId,
                        MemberChangeType.LEAVE);
                changeEventList.add(memberChangeResultImpl);
            }
            GodsEye.global().publish(GodsEye.possessOn(changeEventList));
            GodsEye.global().publish(GodsEye.possessOn(zhGroup));

            callback.onSuccess(kickedIds);
        } else {
            final String msg = "群主踢人失败，db异常, groupId:" + this.groupId;
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_KICK)
                    .content(msg));
            callback.onFailed(203035, "群主踢人失败，db异常");
        }
    }

    @Override
    public void onKickFailed() {
        // Uses the same code as the local failure, with a different message.
        callback.onFailed(203035, "群主踢人请求失败");
    }
}
