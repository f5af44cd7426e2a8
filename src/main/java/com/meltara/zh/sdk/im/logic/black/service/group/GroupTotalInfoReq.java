/*
 * Handles the server's reply to a refresh request for one group and reconciles it with local
 * storage. The constructor passes the group id and timestamp to the broker base class and keeps
 * the callback; one of the overridden handlers then receives the reply. The short onInitOk patches
 * DND, apply type and version on an existing record. The full onInitOk rewrites the group and its
 * member list and publishes join, leave, create or user events through GodsEye. onInitFailed
 * reports failure or removes a group the server says no longer exists. Each handler path ends with
 * a single call on the callback.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ResultCodeDef;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.api.group.constant.GroupChangeType;
import com.meltara.zh.sdk.im.api.group.constant.MemberChangeType;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEvent;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupMemberChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.group.event.MemberChangeResultImpl;
import com.meltara.zh.sdk.im.protocol.group.GroupTotalInfoBroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 群信息刷新请求
 */
class GroupTotalInfoReq extends GroupTotalInfoBroker {
    /**
     * Receives the outcome; every path through the handlers below calls it once, with success or
     * failure.
     */
    private ResultCallback<ZHGroup> callback;


    GroupTotalInfoReq(long groupId, long timestamp, ResultCallback<ZHGroup> callback) {
        super(groupId, timestamp);
        this.callback = callback;
    }

    @Override
    public void onInitOk(int memberCount, int dndType, String avatar, int groupApplyType, String trace) {
        ZLog.D("group init1 suc " + memberCount + "/" + dndType + "/" + avatar + "/" + trace);
        // The avatar event is fired before the local lookup, so it goes out even when the group is
        // not stored locally.
        ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(groupId, avatar, null);
        boolean changed = false;

        // When this lookup fails, group stays null and changed stays false, so only the callback
        // runs, with null.
        Result<ZHGroup> result = ZHClientBlack.service(GroupService.class).queryGroupById(groupId);
        ZHGroup group = null;
        if (result.isSuc()) {
            group = result.result();
            if (memberCount > 0 && group.getMemberCount() != memberCount) {
                // A positive server count that differs from the stored one starts another refresh
                // with timestamp 0 and an empty callback, e.g. server 10 against stored 8; this
                // reply still finishes below.
                GroupWorker.refreshGroupTotalInfo(group.getId(), 0, ResultCallback.EMPTY_CALLBACK);
            }

            boolean isDnd = group.isDND();
            // The stored flag is mapped to 2 when DND is on and 1 when off; a dndType of 0 is
            // ignored. Example: stored DND on (2), server sends 1, so DND is switched off.
            if (dndType > 0 && dndType != (isDnd ? 2 : 1)) {
                changed = true;
                group.setDND(dndType == 2);
            }

            int extra = 0;
            Result<Integer> memberResult = ZHClientBlack.service(GroupService.class).getMemberCounts(groupId);
            if(memberResult.isSuc()) {
                extra = memberResult.result();
            }

            // Compares the locally counted members plus one with the stored count; e.g. 4 local
            // rows match a stored 5, while a stored 6 resets the version to 0.
            if (extra + 1 != group.getMemberCount()) {
                changed = true;
                group.setVersion(0);
            }

            boolean isApplyOpen = group.isGroupApplyOpen();
            // Open apply is mapped to 1 and closed to 2; a differing positive server value is
            // stored as sent.
            if (groupApplyType > 0 && groupApplyType != (isApplyOpen ? 1 : 2)) {
                changed = true;
                group.setGroupApplyType(groupApplyType);
            }
            if (changed) {
                ZHClientBlack.service(GroupService.class).updateZHGroup(group);
            }
        }

        if (changed) {
            GodsEye.global().publish(GodsEye.possessOn(group));
        }
        callback.onSuccess(group);
    }

    @Override
    public void onInitOk(String groupName, int maxmemcount, long ownerId, int dnd_flag, long version,
                         String remarkName, int groupType, String pic, int num, String introduction,
                         List<Long> uids, List<String> openIds, List<String> names, List<String> nicks,
                         List<String> paths, int groupApplyType, String trace) {
        //判断当前群组是否存在
        ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(groupId, pic, null);
        // The existing record decides below whether the group is updated with a plain publish or
        // inserted with a CREATE event.
        Result<ZHGroup> prevZHGroup = ZHClientBlack.service(GroupService.class).queryGroupById(groupId);
        boolean isBefore = true;
        ZHGroup curZhGroup;
        if (!prevZHGroup.isSuc()) {
            //无群组
            curZhGroup = new ZHGroup(groupId, groupType);
            isBefore = false;
        } else {
            //有群组
            curZhGroup = prevZHGroup.result();
            curZhGroup.setGroupType(groupType);
        }
        curZhGroup.setDND(dnd_flag == 2);
        curZhGroup.setName(groupName);
        curZhGroup.setMaxMemberCount(maxmemcount);
        curZhGroup.setOwnerId(ownerId);
        curZhGroup.setVersion(version);
        curZhGroup.setIntroduction(introduction);
        curZhGroup.setAliasName(remarkName);
        curZhGroup.setGroupApplyType(groupApplyType);
        curZhGroup.setMemberCount(num);

        List<Long> localMembers;
        // Old membership is read before deleteAllMembers runs, so the join and leave diff below
        // compares the server list with what was stored before this refresh.
        ZHResult<List<Long>> memberResult = ZHClientBlack.service(GroupService.class).queryLocalGroupMemberIds(groupId, -1);
        if (memberResult.isSuc()) {
            localMembers = memberResult.result();
        } else {
            localMembers = new ArrayList<>();
        }

        Map<Long, ZHUser> localUserMap = new HashMap<>();
        if (!localMembers.isEmpty()) {
            ZHResult<Map<Long, ZHUser>> tmpResult = ZHClientBlack.service(UserService.class).getUserMapByIds(localMembers);
            if (tmpResult.isSuc()) {
                localUserMap = tmpResult.result();
            }
        }

        //更新群成员列表
        if (uids.size() > 0) {
            ZLog.D("GroupMappingDAO delete " + groupId);
            ZHClientBlack.service(GroupService.class).deleteAllMembers(groupId);
            ZHClientBlack.service(GroupService.class).insertMembers(groupId, uids);
            //更新用户详情表
            updateMembersDetail(uids, openIds, names, nicks, paths);
            //发送群组更新信息
            if (localMembers.size() == 0) {
                //无相对记录，通知所有成员加入
                publishMembersJoin(uids);
            } else {
                //计算各成员是否加入、离开
                List<Long> newJoin = new ArrayList<>();
                long tmpId;
                for (int i = 0; i < uids.size(); i++) {
                    tmpId = uids.get(i);
                    if (localMembers.contains(tmpId)) {
                        //查看是否需要更新用户详情
                        localMembers.remove(tmpId);
                        ZHUser localUser = localUserMap.get(tmpId);
                        String openId = openIds.get(i);
                        String name = names.get(i);
                        String nick = nicks.get(i);

                        if (localUser != null) {
                            boolean needToUpdate = false;
                            // Name and nick are only filled in when the local value is empty; a
                            // differing openId is always overwritten.
                            if (!TextUtils.isEmpty(name)&&TextUtils.isEmpty(localUser.getName())) {
                                localUser.setName(name);
                                needToUpdate = true;
                            }
                            if (!TextUtils.isEmpty(nick)&&TextUtils.isEmpty(localUser.getNickName())) {
                                localUser.setNickName(nick);
                                needToUpdate = true;
                            }
                            if (!TextUtils.isEmpty(openId) && !openId.equals(localUser.getOpenId())) {
                                localUser.setOpenId(openId);
                                needToUpdate = true;
                            }
                            if (needToUpdate) {
                                //更新数据库
                                ZHClientBlack.service(UserService.class).updateZHUser(localUser);
                                //发送通知
                                GodsEye.global().publish(GodsEye.possessOn(localUser));
                            }
                        }
                    } else {
                        newJoin.add(tmpId);
                    }
                }

                // Example: stored members 1, 2, 3 and server list 2, 3, 4 give a LEAVE event for 1
                // and a JOIN event for 4.
                if (localMembers.size() > 0) {
                    //发送离开通知
                    GroupMemberChangeEventList mgleave = new GroupMemberChangeEventList();
                    for (Long tmp : localMembers) {
                        mgleave.add(new MemberChangeResultImpl(tmp, MemberChangeType.LEAVE));
                    }
                    mgleave.setGroupId(groupId);
                    GodsEye.global().publish(GodsEye.possessOn(mgleave));
                }
                if (newJoin.size() > 0) {
                    //发送加入通知
                    publishMembersJoin(newJoin);
                }
            }
        } else {
            ZLog.D("GroupMappingDAO delete " + groupId);
            // An empty server list clears all stored members and publishes no leave events.
            ZHClientBlack.service(GroupService.class).deleteAllMembers(groupId);
        }

        //群组信息更新结束
        Result<Integer> result = ZHClientBlack.service(GroupService.class).getMemberCounts(groupId);
        if (result.isSuc()) {
            // The stored count must equal the server list size after the rewrite; otherwise the
            // group row is not written and the callback fails. With an empty list the count must
            // be 0.
            if (result.result() == uids.size()) {
                //群组信息完成，更新群组信息表
                if (isBefore) {
                    ZHClientBlack.service(GroupService.class).updateZHGroup(curZhGroup);
                    GodsEye.global().publish(GodsEye.possessOn(curZhGroup));
                } else {
                    ZHClientBlack.service(GroupService.class).insertZHGroup(curZhGroup);
                    GroupChangeEventList changeList = new GroupChangeEventList();
                    GroupChangeEvent gc = new GroupChangeEvent(curZhGroup, GroupChangeType.CREATE);
                    changeList.add(gc);
                    GodsEye.global().publish(GodsEye.possessOn(changeList));
                }
                callback.onSuccess(curZhGroup);
            } else {
                //群组信息有误
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_TOTAL_INFO)
                        .content("刷新群组全量信息失败"));
                callback.onFailed(ResultCodeDef.GRP_REFRESH_GROUP_TOTAL_FAILED, "刷新群组全量信息失败");
            }
        } else {
            //数据库异常
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_TOTAL_INFO)
                    .content("刷新群组全量信息，请求成功，数据库异常"));
            callback.onFailed(ResultCodeDef.GRP_REFRESH_GROUP_TOTAL_FAILED, "刷新群组全量信息失败");
        }

    }

    @Override
    public void onInitFailed(String error, boolean isNotExist) {
        if (isNotExist) {
            ZLog.D("not exist " + groupId);
            // A group the server reports as missing is removed locally and reported through
            // onDeleteGroup, which fails the callback itself, hence the early return.
            onDeleteGroup(groupId);
            return;
        }
        ZLog.D("group request failed");
        callback.onFailed(ResultCodeDef.GRP_REFRESH_GROUP_TOTAL_FAILED, "刷新群组全量信息失败");
    }

    private void onDeleteGroup(long groupId) {
        //清数据库信息
        ZHClientBlack.service(GroupService.class).deleteGroup(groupId);

        //发送群组删除事件
        ZHGroup zhGroup = new ZHGroup();
        zhGroup.setId(groupId);
        // The DELETE event carries a new group object holding only the id.
        GroupChangeEvent gc = new GroupChangeEvent(zhGroup, GroupChangeType.DELETE);
        GroupChangeEventList changeList = new GroupChangeEventList();
        changeList.add(gc);
        GodsEye.global().publish(GodsEye.possessOn(changeList));
        // Fails with code 203017 after the local delete and event have already happened.
        callback.onFailed(203017, "刷新群组已被删除");
    }

    /**
     * Only adds users that have no local record; existing users are left to the per-member update
     * in onInitOk.
     */
    private void updateMembersDetail(List<Long> uids, List<String> openIds, List<String> names, List<String> nicks, List<String> paths) {
        Result<Map<Long, ZHUser>> userResult = ZHClientBlack.service(UserService.class).getUserMapByIds(uids);
        // 205012: no record found for the given ids
        if (userResult.isSuc() || userResult.code() == 205012) {
            // With the not-found code the map may be null, in which case every uid is treated as
            // missing.
            Map<Long,ZHUser> userMap = userResult.result();
            List<ZHUser> toBeInsert = new ArrayList<>();

            AvatarService avatarService = ZHClientBlack.service(AvatarService.class);
            ZHUser user;
            for (int i = 0, size = uids.size(); i < size; i++) {
                if (userMap == null || userMap.get(uids.get(i)) == null) {
                    String avatar = paths.get(i);
                    // An avatar path of "1000" is stored as an empty string and fires no avatar
                    // update.
                    if ("1000".equals(avatar)) {
                        avatar = "";
                    } else {
                        avatarService.fireAvatarUpdate(uids.get(i), avatar, null);
                    }
                    user = new ZHUser(uids.get(i), names.get(i), avatar);
                    user.setOpenId(openIds.get(i));
                    user.setNickName(nicks.get(i));
                    toBeInsert.add(user);
                }
            }
            if(!toBeInsert.isEmpty()) {
                Result result = ZHClientBlack.service(UserService.class).insertZHUserList(toBeInsert);
                // User events are published only when the batch insert succeeds.
                if (result.isSuc()) {
                    for (ZHUser tmp : toBeInsert) {
                        GodsEye.global().publish(GodsEye.possessOn(tmp));
                    }
                }
            }
        }
    }

    private void publishMembersJoin(List<Long> members) {
        // All ids go into one event list for this group, so listeners get a single JOIN
        // notification per call.
        GroupMemberChangeEventList mgnew = new GroupMemberChangeEventList();
        mgnew.setGroupId(groupId);
        for (long tmp : members) {
            mgnew.add(new MemberChangeResultImpl(tmp, MemberChangeType.JOIN));
        }
        GodsEye.global().publish(GodsEye.possessOn(mgnew));
    }
}
