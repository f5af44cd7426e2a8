/*
 * Implements the extended group API by checking arguments, calling the group, user and system
 * services from ZHClientWhite, and replacing their outcomes with this layer's own error codes and
 * messages. Group creation is the longest path. createGroupWithOpenId splits the requested open
 * IDs into members with cached user info and members without it. It fetches the missing ones
 * through UserService, then hands the merged lists to doCreateGroup, which reports a result for
 * each member. The portrait, refresh, size and membership methods are thin wrappers that validate
 * first, and observeGroupNotifyUpdate wraps a GodsEye watch so InnerNotifyEvent instances reach
 * subscribers as IGroupNotifyEvent.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.api.ext_yst.IQRGroup;
import com.meltara.zh.sdk.im.api.group.CreateGroupResult;
import com.meltara.zh.sdk.im.api.group.GroupManagerExt;
import com.meltara.zh.sdk.im.api.group.MemberOpResult;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.api.message.model.IGroupNotifyEvent;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.group.CreateGroupReqResult;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.logic.black.service.user.UserInfoReqResult;
import com.meltara.zh.sdk.im.logic.white.impl_yst.QRGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * 群管理扩展接口实现类
 */
public class GroupManagerExtImpl implements GroupManagerExt {

    /**
     * The three lists below are shared with the asynchronous refresh callback, which adds newly
     * fetched users and removes them from noInfoList before doCreateGroup runs. Example: for
     * memList [a,b,c] with only a cached, inviteList starts as [a] and noInfoList as [b,c]. If the
     * refresh returns only b, the group is created with a and b, and c is reported with code -1.
     */
    @Override
    public void createGroupWithOpenId(String groupName, String portraitID, final long portraitSize,
                                      final List<String> memList,
                                      final ResultCallback<CreateGroupResult> callback) {
        // An empty name or a null or empty member list fails at once with 203001, before any
        // service call.
        if (TextUtils.isEmpty(groupName) || memList == null || memList.size() <= 0) {
            if (callback != null) {
                callback.onFailed(203001, "参数非法，groupName或memList为空");
            }
            return;
        }
        // The logged-in user becomes the creator; without one the callback gets 203002, the same
        // code later used for creation failures.
        Result<ZHUser> loginZHUser =
                ZHClientWhite.service(SystemService.class).getLoginZHUser();
        if (!loginZHUser.isSuc()) {
            if (callback != null) {
                callback.onFailed(203002, "用户未登录");
            }
            return;
        }
        final ZHUser self = loginZHUser.result();
        final List<String> noInfoList = new ArrayList<>();
        final List<String> inviteList = new ArrayList<>();
        final List<ZHUser> inviteUsers = new ArrayList<>();
        // The map is keyed by open ID; if the lookup itself fails, every member is treated as
        // uncached.
        ZHResult<Map<String, ZHUser>> userMapByOpenIds =
                ZHClientWhite.service(UserService.class).getUserMapByOpenIds(memList);
        if (userMapByOpenIds.isSuc()) {
            //有部分或者全部用户信息
            for (String memberId : memList) {
                // The loop walks memList itself, so an open ID listed twice is looked up and added
                // twice.
                ZHUser user = userMapByOpenIds.result().get(memberId);
                if (user == null) {
                    noInfoList.add(memberId);
                } else {
                    inviteList.add(memberId);
                    inviteUsers.add(user);
                }
            }
        } else {
            //全部无本地信息
            noInfoList.addAll(memList);
        }
        // When every member is cached, nonList is passed as null so doCreateGroup skips the
        // section for unsynced members.
        if (noInfoList.isEmpty()) {
            //所有用户信息已经拉取到本地,直接进行建群请求
            doCreateGroup(self, groupName, portraitID, portraitSize, inviteList, inviteUsers,
                    null, callback);
            return;
        }
        //有用户在本地缓存信息中没有,先进行信息拉取，再进行建群请求
        ZHClientWhite.service(UserService.class).refreshZHUserInfos(noInfoList,
                new ResultCallback<UserInfoReqResult>() {
                    @Override
                    public void onSuccess(UserInfoReqResult result) {
                        // Only users returned by the refresh move from noInfoList to the invite
                        // lists; remove drops the first matching open ID, and anything the server
                        // did not return stays behind.
                        List<ZHUser> users = result.getUsers();
                        for (ZHUser user : users) {
                            inviteList.add(user.getOpenId());
                            inviteUsers.add(user);
                            noInfoList.remove(user.getOpenId());
                        }
                        doCreateGroup(self, groupName, portraitID, portraitSize, inviteList,
                                inviteUsers, noInfoList, callback);
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        //同步用户信息失败
                        if (noInfoList.size() == memList.size()) {
                            //全部无法获取用户信息,则建群失败
                            if (callback != null) {
                                callback.onFailed(203002, "建群失败");
                            }
                        } else {
                            //有部分成员信息拉取失败,则进行剩余成员建群
                            doCreateGroup(self, groupName, portraitID, portraitSize, inviteList,
                                    inviteUsers, noInfoList, callback);
                        }
                    }
                });

    }

    /**
     * memList here is the invite list of open IDs, and createUsers holds the matching users. On
     * success, each invited user gets one MemberOpResult, unsynced open IDs get entries after
     * them, and the whole list is wrapped together with the returned group.
     */
    private void doCreateGroup(ZHUser self,
                               String groupName, String portraitID, long portraitSize,
                               List<String> memList, final List<ZHUser> createUsers,
                               final List<String> nonList,
                               final ResultCallback<CreateGroupResult> callback) {
        ZHClientWhite.service(GroupService.class).createGroup(self,
                groupName, portraitID, portraitSize, memList, createUsers,
                new ResultCallback<CreateGroupReqResult>() {
                    @Override
                    public void onSuccess(CreateGroupReqResult result) {
                        if (callback != null) {
                            List<MemberOpResult> memberOpResults =
                                    new ArrayList<>();
                            List<ZHUser> failedUser = result.getFailedUser();
                            // An invited user gets 203003 if the server lists it among the failed
                            // users, and 0 otherwise; contains relies on ZHUser equality.
                            for (ZHUser createUser : createUsers) {
                                if (failedUser.contains(createUser)) {
                                    MemberOpResult opResult =
                                            new GroupManagerImpl.GroupMemberOpResult(203003, createUser);
                                    memberOpResults.add(opResult);
                                } else {
                                    MemberOpResult opResult =
                                            new GroupManagerImpl.GroupMemberOpResult(0, createUser);
                                    memberOpResults.add(opResult);
                                }
                            }

                            // Open IDs that could not be synced are reported with code -1 under a
                            // ZHUser built only from the ID.
                            if (nonList != null && nonList.size() > 0) {
                                //有不在本地信息缓存中的用户信息同步失败,拼装展示
                                Object firstObj = memList.isEmpty() ? nonList.get(0) : memList.get(0);
                                if (firstObj instanceof String) {
                                    for (String openId : nonList) {
                                        //信息同步失败
                                        MemberOpResult opResult =
                                                new GroupManagerImpl.GroupMemberOpResult(-1, new ZHUser(openId));
                                        memberOpResults.add(opResult);
                                    }
                                }
                                if (firstObj instanceof Long) {
                                    for (String openId : nonList) {
                                        //信息同步失败
                                        MemberOpResult opResult =
                                                new GroupManagerImpl.GroupMemberOpResult(-1,
                                                        new ZHUser(Long.valueOf(openId).longValue()));
                                        memberOpResults.add(opResult);
                                    }
                                }
                            }
                            //群建立完成
                            GroupManagerImpl.CreateGroupResultImpl res =
                                    new GroupManagerImpl.CreateGroupResultImpl(memberOpResults, result.getGroup());
                            callback.onSuccess(res);
                        }

                    }

                    // The service's own code and message are dropped; callers see only 203002.
                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onFailed(203002, "建群请求失败");
                        }
                    }
                });
    }


    /**
     * A non-positive group ID, an empty portrait ID or a non-positive size is logged with all
     * three values and reported as 203043. A service failure becomes 203044, and success passes
     * null through.
     */
    @Override
    public void updateGroupPortrait(String portraitID, long portraitSize, final long groupId,
                                    final ResultCallback<Void> callback) {
        if (groupId <= 0 || TextUtils.isEmpty(portraitID) || portraitSize <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_PORTRAIT_UPDATE)
                    .content("更新群头像失败，参数错误 groupId:" + groupId + ",portraitID:" + portraitID +
                            ",portraitSize:" + portraitSize));
            if (callback != null) {
                callback.onFailed(203043, "group id is null");
            }
            return;
        }
        ZHClientWhite.service(GroupService.class).updateGroupPortrait(portraitID, portraitSize,
                groupId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(203044, "更新群头像失败");
                }
            }
        });
    }

    /**
     * Guarded by LoginAuth for the connect-success status. The refreshed QRGroup is passed
     * straight through as IQRGroup.
     */
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    @Override
    public void refreshGroupInfo(long groupId, ResultCallback<IQRGroup> callback) {
        if (groupId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_TOTAL_INFO)
                    .content("拉取群参数错误 groupId:" + groupId));
            if (callback != null) {
                callback.onFailed(203019, "刷新群信息参数错误");
            }
            return;
        }
        ZHClientWhite.service(GroupService.class).refreshGroupInfo(groupId,
                new ResultCallback<QRGroup>() {
                    @Override
                    public void onSuccess(QRGroup qrGroup) {
                        if (callback != null) {
                            callback.onSuccess(qrGroup);
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // The service error is replaced by 203003, the same code createGroup uses
                        // for a per-member failure.
                        if (callback != null) {
                            callback.onFailed(203003, "刷新群信息错误");
                        }
                    }
                });
    }

    /**
     * A non-positive type is rejected with 203101. A successful service result is returned
     * unchanged, and a failed one is replaced with 203102 naming the type.
     */
    @Override
    public Result<Integer> getGroupSize(int groupType) {
        if (groupType <= 0) {
            return new ZHResult<>(203101, "参数错误，群类型必须>0");
        }
        Result<Integer> sizeResult =
                ZHClientWhite.service(GroupService.class).getGroupSize(groupType);
        if (sizeResult.isSuc()) {
            return sizeResult;
        }
        return new ZHResult<>(203102, "获取群数目失败,type=" + groupType);
    }

    @Override
    public Result<Boolean> isMemberInGroup(long memberId, long groupId) {
        // Both IDs are checked with ZHUtils before the query; a bad ID gives 203111, and a failed
        // query gives 203112.
        if (!ZHUtils.isUserId(memberId) || !ZHUtils.isGroupId(groupId)) {
            return new ZHResult<>(203111, "参数错误，id不合法");
        }
        ZHResult<Boolean> isExist =
                ZHClientWhite.service(GroupService.class).isMemberInGroup(memberId, groupId);
        if (isExist.isSuc()) {
            return isExist;
        }
        return new ZHResult<>(203112, "查询失败");
    }

    @Override
    public Observation<IGroupNotifyEvent> observeGroupNotifyUpdate(long groupId,
                                                                   NotifyTypeDef notifyType) {
        // A non-positive groupId watches by the InnerNotifyEvent class alone instead of a template
        // event.
        if (groupId <= 0) {
            return new GroupNotifyEventObv(GodsEye.global()
                    .watch(GodsEye.focusOn(InnerNotifyEvent.class)).assignTo(null));
        }
        // The template event carries the group ID and, only when notifyType is non-null, the
        // notify type; a null type leaves it unset.
        InnerNotifyEvent notifyEvent = new InnerNotifyEvent();
        notifyEvent.setGroupId(groupId);
        if (notifyType != null) {
            notifyEvent.setNotifyType(notifyType);
        }
        return new GroupNotifyEventObv(GodsEye.global()
                .watch(GodsEye.focusOn(notifyEvent)).assignTo(null));
    }

    /**
     * Registered under the observer name GroupNotifyEventObv, and its wildcard action token
     * matches every action. Each InnerNotifyEvent it receives is forwarded to subscribers through
     * BaseObservation.notify.
     */
    @Observer("GroupNotifyEventObv")
    static class GroupNotifyEventObv extends BaseObservation<IGroupNotifyEvent> {

        GroupNotifyEventObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onGroupNotifyUpdate(InnerNotifyEvent event) {
            notify(event);
        }

    }
}
