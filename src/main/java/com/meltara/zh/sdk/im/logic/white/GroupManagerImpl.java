/*
 * Puts the client group API in front of GroupService, UserService and SystemService. Each request
 * method checks its arguments and reports a failure at once through the caller's ResultCallback
 * with a numeric code. Otherwise it calls a service with a wrapping callback that may rewrite
 * codes and usually writes a BusinessLog record. Read methods try the local query results first
 * and call a refresh only when local data is absent or does not agree with the stored member
 * count; after a successful refresh they query the local store again. Create, kick and invite
 * resolve users locally, refresh the unknown ones, then hand the resolved users to a shared helper
 * that turns the server reply into one MemberOpResult per member. The observe methods wrap global
 * GodsEye watchings in nested observation classes that pass event lists on to subscribers.
 */
package com.meltara.zh.sdk.im.logic.white;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Observation;
import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.ZHUtils;
import com.meltara.zh.sdk.frame.aop.ZHManager;
import com.meltara.zh.sdk.frame.api.BaseObservation;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.aop.LoginAuth;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.api.group.CreateGroupResult;
import com.meltara.zh.sdk.im.api.group.GroupChangeResult;
import com.meltara.zh.sdk.im.api.group.GroupManager;
import com.meltara.zh.sdk.im.api.group.GroupTotalResult;
import com.meltara.zh.sdk.im.api.group.MemberChangeResult;
import com.meltara.zh.sdk.im.api.group.MemberOpResult;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.api.group.model.IGroupApply;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroupApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroupTotalResult;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.group.CreateGroupReqResult;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.group.event.GroupMemberChangeEventList;
import com.meltara.zh.sdk.im.logic.black.service.user.UserInfoReqResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.IWatching;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

/**
 * The class keeps no fields. Every call builds its own result lists and BusinessLog, and each
 * anonymous callback reads only the final locals and parameters of its own method, so concurrent
 * calls share nothing through this object.
 */
@ZHManager
public class GroupManagerImpl implements GroupManager {

    public GroupManagerImpl() {
    }

    /**
     * Returns the group from the local store when queryGroupById succeeds; otherwise it asks
     * refreshGroupTotalInfo for the group and hands that on. A null callback returns before any
     * lookup or log. A non-positive id logs an error and fails with 203009 without calling the
     * service.
     */
    @Override
    @LoginAuth(needUser = true)
    @ReqMerge(isAsync = true)
    public void fetchGroupInfo(long groupId, ResultCallback<IGroup> callback) {
        if (callback == null) {
            return;
        }
        if (groupId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_TOTAL_INFO).content("拉取群信息失败 groupId:" + groupId));
            callback.onFailed(203009, "拉取群信息参数错误");
            return;
        }
        Result<ZHGroup> result = ZHClientWhite.service(GroupService.class).queryGroupById(groupId);
        if (result.isSuc()) {
            callback.onSuccess(result.result());
        } else {
            // The refresh is reached only when the local query fails. Any refresh failure is
            // reported as GROUP_ERROR_DB with a fixed message, so the service's own code and
            // message never reach the caller from this path.
            ZHClientWhite.service(GroupService.class).refreshGroupTotalInfo(groupId, new ResultCallback<ZHGroup>() {
                @Override
                public void onFailed(int code, String message) {
                    callback.onFailed(ResultCode.GROUP_ERROR_DB, "数据库异常");
                }

                @Override
                public void onSuccess(ZHGroup group) {
                    callback.onSuccess(group);
                }
            });
        }
    }

    /**
     * Validates the name and ids, then splits the ids into users already stored locally
     * (createUsers) and unknown ones (missingUserIds), while createAccIds keeps every id as a
     * string in input order. Example: ids [11, 12] with only 11 stored gives createUsers=[user
     * 11], missingUserIds=["12"] and createAccIds=["11","12"], so "12" is refreshed before the
     * group is created.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void createGroupWithUserId(String groupName, List<Long> memList, ResultCallback<CreateGroupResult> callback) {
        if (TextUtils.isEmpty(groupName)
                || memList == null || memList.size() <= 0) {
            if (callback != null) {
                callback.onFailed(203001, "参数非法，groupName或memList为空");
            }
            return;
        }
        // check param
        boolean allValid = true;
        // The loop stops at the first id that ZHUtils.isUserId rejects. One bad id fails the whole
        // request with 203001 before any service or store is touched.
        for (Long userId : memList) {
            if (!ZHUtils.isUserId(userId)) {
                allValid = false;
                break;
            }
        }
        if (!allValid) {
            if (callback != null) {
                callback.onFailed(203001, "参数非法,memlist中存在非法id");
            }
            return;
        }
        // The logged-in user becomes the creator passed to doCreateGroup. Without one, the request
        // fails with 203002 and nothing is sent.
        Result<ZHUser> selfResult = ZHClientWhite.service(SystemService.class).getLoginZHUser();
        if (!selfResult.isSuc()) {
            if (callback != null) {
                callback.onFailed(203002, "用户未登录");
            }
            return;
        }

        final ZHUser self = selfResult.result();
        List<String> missingUserIds = new ArrayList<>();
        final List<ZHUser> createUsers = new ArrayList<>();
        final List<String> createAccIds = new ArrayList<>();
        // When the bulk map lookup fails, every id is treated as missing, so all of them are
        // refreshed rather than the request failing. A successful lookup with a null entry marks
        // only that id as missing.
        ZHResult<Map<Long, ZHUser>> result = ZHClientWhite.service(UserService.class).getUserMapByIds(memList);
        if (result.isSuc()) {
            for (long userId : memList) {
                ZHUser user = result.result().get(userId);
                if (user == null) {
                    missingUserIds.add(String.valueOf(userId));
                    createAccIds.add(String.valueOf(userId));
                } else {
                    createAccIds.add(String.valueOf(userId));
                    createUsers.add(user);
                }
            }
        } else {
            for (long userId : memList) {
                missingUserIds.add(String.valueOf(userId));
                createAccIds.add(String.valueOf(userId));
            }
        }
        // Every member is already known, so the group is created at once. The null arguments are
        // the portrait id and nonList, and 0 is the portrait size, so no -1 entries are added to
        // the result.
        if (missingUserIds.isEmpty()) {
            doCreateGroup(self, groupName, null, 0, createAccIds, createUsers, null, callback);
        } else {
            // After the refresh, users are read again one by one. An id that is still absent is
            // dropped from createAccIds, so the create request names only users the local store
            // now holds. A refresh failure is reported as GROUP_ERROR_DB and no group is created.
            ZHClientWhite.service(UserService.class).refreshZHUserInfos(missingUserIds, new ResultCallback<UserInfoReqResult>() {
                @Override
                public void onFailed(int code, String message) {
                    if (callback != null) {
                        callback.onFailed(ResultCode.GROUP_ERROR_DB, "数据库异常");
                    }
                }

                @Override
                public void onSuccess(UserInfoReqResult users) {
                    if (memList.isEmpty()) {
                        if (callback != null) {
                            callback.onSuccess(new CreateGroupResultImpl(new ArrayList<MemberOpResult>(), null));
                        }
                    } else {
                        // The list is cleared because the bulk lookup already filled it with the
                        // known users. Rebuilding it here from memList keeps input order and
                        // avoids adding those users twice.
                        createUsers.clear();
                        for (long memId : memList) {
                            ZHResult<ZHUser> qResult = ZHClientWhite.service(UserService.class).queryZHUserById(memId);
                            if (qResult.isSuc()) {
                                createUsers.add(qResult.result());
                            } else {
                                // remove(Object) with a String removes the first equal element,
                                // which is the id string added for this member earlier. A
                                // duplicated id therefore loses only one of its entries.
                                createAccIds.remove(String.valueOf(memId));
                            }
                        }
                        doCreateGroup(self, groupName, null, 0, createAccIds, createUsers, null, callback);
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as createGroupWithUserId but is keyed by open id strings. It has no
     * per-id format check, and it writes a subtype 07 failure record on each failure path it
     * handles itself. Open ids go into createAccIds unchanged; they are not converted to numeric
     * ids.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void createGroupWithOpenId(String groupName, List<String> memList, ResultCallback<CreateGroupResult> callback) {
        // This one BusinessLog instance is captured by the refresh callback below, so a refresh
        // failure is recorded through the same builder as the early argument failures.
        BusinessLog businessLog = new BusinessLog();
        if (TextUtils.isEmpty(groupName)
                || memList == null || memList.size() <= 0) {
            if (callback != null) {
                callback.onFailed(203001, "参数非法，groupName或memList为空");
            }
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("07").result("0").err("参数非法，groupName或memList为空").write();

            return;
        }

        Result<ZHUser> selfResult = ZHClientWhite.service(SystemService.class).getLoginZHUser();
        if (!selfResult.isSuc()) {
            if (callback != null) {
                callback.onFailed(203002, "用户未登录");
            }
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("07").result("0").err("用户未登录").write();

            return;
        }
        final ZHUser self = selfResult.result();
        List<String> missingUserIds = new ArrayList<>();
        final List<ZHUser> createUsers = new ArrayList<>();
        final List<String> createAccIds = new ArrayList<>();

        // If the lookup fails, every open id is marked missing and refreshed. On success, only
        // open ids with no map entry are refreshed, and every open id stays in createAccIds either
        // way.
        ZHResult<Map<String, ZHUser>> result = ZHClientWhite.service(UserService.class).getUserMapByOpenIds(memList);
        if (result.isSuc()) {
            for (String openId : memList) {
                ZHUser user = result.result().get(openId);
                if (user == null) {
                    missingUserIds.add(openId);
                    createAccIds.add(openId);
                } else {
                    createAccIds.add(openId);
                    createUsers.add(user);
                }
            }
        } else {
            for (String openId : memList) {
                missingUserIds.add(openId);
                createAccIds.add(openId);
            }
        }
        if (missingUserIds.isEmpty()) {
            doCreateGroup(self, groupName, null, 0, createAccIds, createUsers, null, callback);
        } else {
            ZHClientWhite.service(UserService.class).refreshZHUserInfos(missingUserIds, new ResultCallback<UserInfoReqResult>() {
                @Override
                public void onFailed(int code, String message) {
                    if (callback != null) {
                        callback.onFailed(ResultCode.GROUP_ERROR_DB, "数据库异常");
                    }
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("07").result("0").err("数据库异常").write();
                }

                @Override
                public void onSuccess(UserInfoReqResult users) {
                    if (memList.isEmpty()) {
                        if (callback != null) {
                            callback.onSuccess(new CreateGroupResultImpl(new ArrayList<MemberOpResult>(), null));
                        }
                    } else {
                        createUsers.clear();
                        // Rebuilds createUsers from the local store by open id after the refresh.
                        // Open ids that still do not resolve are removed from createAccIds, so the
                        // create call lists only resolved members.
                        for (String openId : memList) {
                            ZHResult<ZHUser> qResult = ZHClientWhite.service(UserService.class).queryZHUserByOpenId(openId);
                            if (qResult.isSuc()) {
                                createUsers.add(qResult.result());
                            } else {
                                createAccIds.remove(openId);
                            }
                        }

                        doCreateGroup(self, groupName, null, 0, createAccIds, createUsers, null, callback);
                    }
                }
            });
        }
    }

    /**
     * A callback is required; without one the call only records a subtype 14 failure and returns.
     * A non-positive id fails with 203043. Otherwise the service's result Long is passed through
     * as is.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void dissolveGroup(final long groupId, final ResultCallback<Long> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (callback == null) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("14").target(groupId+"").result("0").err("callback不能为空").write();
            return;
        }

        if (groupId <= 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("14").target(groupId+"").result("0").err("参数非法").write();
            callback.onFailed(203043, "参数非法");
            return;
        }

        ZHClientWhite.service(GroupService.class).dissolveGroup(groupId, new ResultCallback<Long>() {
            @Override
            public void onFailed(int code, String message) {
                // The service's code and message are forwarded unchanged here, unlike the create
                // and fetch paths, which replace them with fixed codes. The callback is notified
                // before the log record is written.
                callback.onFailed(code, message);
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("14").target(groupId+"").result("0").err(message).write();
            }

            @Override
            public void onSuccess(Long result) {
                callback.onSuccess(result);
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("14").target(groupId+"").result("1").write();
            }
        });
    }

    /**
     * Shared by both create methods. It sends the creator, name, portrait values, member id
     * strings and resolved users to GroupService.createGroup. It then builds one MemberOpResult
     * per resolved user: 203003 for users listed in getFailedUser and 0 for the rest. Any service
     * failure becomes 203002 with a fixed message. With a null callback the request is still sent,
     * but no result list or success record is produced.
     */
    final void doCreateGroup(final ZHUser creator, final String groupName, final String portraitID, final long portraitSize, final List<String> memList, final List<ZHUser> createUsers, final List<String> nonList, final ResultCallback<CreateGroupResult> callback) {
        final BusinessLog businessLog = new BusinessLog();
        ZHClientWhite.service(GroupService.class).createGroup(creator, groupName, portraitID, portraitSize, memList, createUsers, new ResultCallback<CreateGroupReqResult>() {

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(203002, "建群请求失败");
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("07").result("0").err("建群请求失败").write();
            }

            @Override
            public void onSuccess(CreateGroupReqResult result) {
                if (callback != null) {
                    List<MemberOpResult> memberOpResults = new ArrayList<>();
                    List<ZHUser> failedUsers = result.getFailedUser();
                    for (ZHUser user : createUsers) {
                        // contains uses ZHUser.equals to match failed users. Example: createUsers
                        // [A, B] with failed [B] yields A with code 0 and B with code 203003. A
                        // user who is in memList but could not be resolved is not in createUsers
                        // and gets no entry.
                        memberOpResults.add(failedUsers.contains(user) ? new GroupMemberOpResult(203003, user) : new GroupMemberOpResult(0, user));
                    }
                    // Each nonList entry gets code -1. The runtime type of memList's first element
                    // decides how it becomes a user: a String builds ZHUser(s), a Long parses s
                    // with Long.valueOf. get(0) is only reached when nonList is non-empty.
                    if (nonList != null && nonList.size() > 0) {
                        Object first = memList.get(0);
                        if (first instanceof String) {
                            for (String s : nonList) {
                                memberOpResults.add(new GroupMemberOpResult(-1, new ZHUser(s)));
                            }
                        }
                        if (first instanceof Long) {
                            for (String s : nonList) {
                                memberOpResults.add(new GroupMemberOpResult(-1, new ZHUser(Long.valueOf(s))));
                            }
                        }
                    }
                    // The log target and params fall back to empty strings when the reply has no
                    // group, so a reply with a null group still writes a success record and still
                    // calls onSuccess with that null group.
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("07").target(result.getGroup() == null ? "" : result.getGroup().getId() + "").params(result.getGroup() == null ? "" : result.getGroup().getName(), result.getGroup() != null ? result.getGroup().getMemberCount() + "" : "").result("1").write();
                    callback.onSuccess(new CreateGroupResultImpl(memberOpResults, result.getGroup()));
                }
            }
        });
    }

    /**
     * Returns a page of locally stored groups of one type. A count over 100 fails with 203006.
     * When the store already holds groups of that type, the local query answers directly;
     * otherwise the list for that type is refreshed and then queried locally. groupId and count
     * are passed unchanged to queryLocalGroupListByType.
     */
    @Override
    @LoginAuth(needUser = true)
    @ReqMerge(isAsync = true)
    public void fetchGroupList(long groupId, int groupType, int count, ResultCallback<List<IGroup>> callback) {
        final BusinessLog businessLog = new BusinessLog();

        if (callback == null) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("0").err("callback不能为空").write();
            return;
        }
        if (count > 100) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("0").err("No more than 100 in one page.").write();
            callback.onFailed(203006, "No more than 100 in one page.");
            return;
        }

        // A failed size query leaves groupSize at 0, which sends the call down the refresh path
        // instead of failing. A stored size of 0 takes the same path.
        Result groupSizeResult = ZHClientWhite.service(GroupService.class).getGroupSize(groupType);
        int groupSize = 0;
        if (groupSizeResult.isSuc()) {
            groupSize = (int) groupSizeResult.result();
        }
        if (groupSize > 0) {
            ZHResult<List<ZHGroup>> result = ZHClientWhite.service(GroupService.class).queryLocalGroupListByType(groupType, groupId, count);
            if (result.isSuc()) {
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("1").write();
                // The double cast presents the List<ZHGroup> as List<IGroup> without copying it.
                // This is sound because ZHGroup is assignable to IGroup, as the direct onSuccess
                // call in fetchGroupInfo shows.
                List<IGroup> list = (List<IGroup>) (List<?>) result.result();
                callback.onSuccess(list);
            } else {
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("0").err("查询本地群组列表失败").write();
                callback.onFailed(ResultCode.GROUP_FETCH_LOCAL_LIST_FAILED,
                        "查询本地群组列表失败");
            }
            return;
        }

        // The refresh's Integer size is not used. Success is judged only by the follow-up local
        // query, and a refresh failure forwards the service's code and message.
        ZHClientWhite.service(GroupService.class).refreshGroupList(groupType,
                new ResultCallback<Integer>() {
                    @Override
                    public void onFailed(int code, String message) {
                        callback.onFailed(code, message);
                        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("0").err(message).write();
                    }

                    @Override
                    public void onSuccess(Integer size) {
                        // After a refresh, a null or empty local result counts as a failure and
                        // reports GROUP_FETCH_LOCAL_LIST_FAILED. The direct local path above, by
                        // contrast, passes an empty successful list through as success.
                        Result<List<ZHGroup>> result = ZHClientWhite.service(GroupService.class).queryLocalGroupListByType(groupType,
                                groupId, count);
                        boolean fetchSuccess = false;
                        if (result.isSuc()) {
                            List<ZHGroup> ret = result.result();
                            if (ret != null && !ret.isEmpty()) {
                                fetchSuccess = true;
                                List<IGroup> list = (List<IGroup>) (List<?>) result.result();
                                callback.onSuccess(list);
                                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("1").write();
                            }
                        }
                        if (!fetchSuccess) {
                            callback.onFailed(ResultCode.GROUP_FETCH_LOCAL_LIST_FAILED,
                                    "查询本地群组列表失败");
                            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("0").err("查询本地群组列表失败").write();
                        }
                    }
                }
        );
    }

    /**
     * Accepts only group types 0, 1 and 2; anything else fails with 203006 and writes a subtype 02
     * record even when there is no callback. The service's Integer result is forwarded unchanged.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void refreshGroupList(int groupType, ResultCallback<Integer> callback) {
        final BusinessLog businessLog = new BusinessLog();

        if (groupType != 0 && groupType != 1 && groupType != 2) {
            if (callback != null) {
                callback.onFailed(203006,
                        "Invalid groupType, must be 0/1/2.");
            }
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("02").params(groupType + "").result("0").err("Invalid groupType, must be 0/1/2.").write();
            return;
        }

        ZHClientWhite.service(GroupService.class).refreshGroupList(groupType,
                new ResultCallback<Integer>() {
                    @Override
                    public void onFailed(int code, String message) {
                        if (callback != null) {
                            // GROUP_TYPE_NONE_ERROR from the service is remapped to GROUP_ERROR_DB
                            // with a message of its own; every other code and message passes
                            // through. Both service outcomes are logged only when a callback
                            // exists.
                            if (code == ResultCode.GROUP_TYPE_NONE_ERROR) {
                                code = ResultCode.GROUP_ERROR_DB;
                                message = "刷新群列表数据库异常";
                            }
                            callback.onFailed(code, message);
                            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("02").params(groupType + "").result("0").err(message).write();
                        }

                    }

                    @Override
                    public void onSuccess(Integer size) {
                        if (callback != null) {
                            callback.onSuccess(size);
                            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("02").params(groupType + "").result("1").write();
                        }
                    }
                }
        );
    }

    /**
     * Returns one page of member users, chosen by size and index. The local page is used only when
     * the group record is stored and the page agrees with the stored member count. Otherwise the
     * group's total info is refreshed and the page is queried again. A non-positive group id or a
     * size of 0 fails with 203014; size is checked only for 0.
     */
    @Override
    @LoginAuth(needUser = true)
    @ReqMerge(isAsync = true)
    public void fetchGroupMembers(final long groupId, final int size, final int index, final ResultCallback<List<IUser>> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (callback == null) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("0").err("callback不能为空").write();
            return;
        }
        if (groupId <= 0 || size == 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("0").err("获取群成员参数错误").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS).content("获取群成员参数错误 groupId:" + groupId + ",size：" + size));
            callback.onFailed(203014, "获取群成员参数错误");
            return;
        }

        Result<ZHGroup> result = ZHClientWhite.service(GroupService.class).queryGroupById(groupId);
        if (result.isSuc()) {
            ZHGroup group = result.result();
            // && binds tighter than ||, so the test reads (success and fits) or (203042 and count
            // 1). Example: memberCount 5 with a page of 4 ids passes, since 5 >= 4+1; a page of 5
            // ids fails and forces a refresh. A 203042 result is accepted only for a group whose
            // count is 1.
            Result<List<Long>> memberIdRes = ZHClientWhite.service(GroupService.class).queryLocalGroupMemberIdsPage(groupId, size, index);
            // local members are only used when they fit the group's member count (the member count includes oneself)
            if (memberIdRes.isSuc() && group.getMemberCount() >= memberIdRes.result().size() + 1
                    || memberIdRes.code() == 203042 && group.getMemberCount() == 1) {
                List<IUser> users = new ArrayList<>();
                List<Long> list = memberIdRes.result();
                if (list != null) {
                    // getUserInfo adds users in id order, so the returned list keeps the page
                    // order. The null check covers an accepted 203042 result that carries no list,
                    // which yields an empty success.
                    getUserInfo(list, users);
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("1").write();
                callback.onSuccess(users);
                return;
            }
        }

        // This path is reached when the group is not stored, the id query fails, or the page does
        // not fit the count. A refresh failure always reports GROUP_FETCH_GROUP_INFO_FAILED; the
        // service message appears only in the log.
        ZHClientWhite.service(GroupService.class).refreshGroupTotalInfo(groupId, new ResultCallback<ZHGroup>() {
            @Override
            public void onFailed(int code, String message) {
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("0").err(message).write();
                callback.onFailed(ResultCode.GROUP_FETCH_GROUP_INFO_FAILED,
                        "获取群信息失败");
            }

            @Override
            public void onSuccess(ZHGroup group) {
                Result<List<Long>> result = ZHClientWhite.service(GroupService.class).queryLocalGroupMemberIdsPage(groupId, size, index);
                // After a refresh no count check is made. Any successful page, or a 203042 result,
                // is returned, as an empty list when no ids came back. Any other code fails with
                // GROUP_FETCH_LOCAL_MEMBERS_FAILED.
                if (result.isSuc() || result.code() == 203042) {
                    List<IUser> users = new ArrayList<>();
                    List<Long> list = result.result();
                    if (list != null) {
                        getUserInfo(list, users);
                    }
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("1").write();
                    callback.onSuccess(users);
                } else {
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("0").err("获取本地群成员列表失败").write();
                    callback.onFailed(ResultCode.GROUP_FETCH_LOCAL_MEMBERS_FAILED,
                            "获取本地群成员列表失败");
                }
            }
        });
    }

    /**
     * Works like the paged overload but calls queryLocalGroupMemberIds with only groupId and size,
     * without an index. It uses the same argument checks, fit test, refresh fallback and result
     * codes.
     */
    @Override
    @LoginAuth(needUser = true)
    @ReqMerge(isAsync = true)
    public void fetchGroupMembers(final long groupId, final int size, final ResultCallback<List<IUser>> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (callback == null) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("0").err("callback不能为空").write();
            return;
        }
        if (groupId <= 0 || size == 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("0").err("获取群成员参数错误").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS).content("获取群成员参数错误 groupId:" + groupId + ",size：" + size));
            callback.onFailed(203014, "获取群成员参数错误");
            return;
        }

        Result<ZHGroup> result = ZHClientWhite.service(GroupService.class).queryGroupById(groupId);
        if (result.isSuc()) {
            ZHGroup group = result.result();
            Result<List<Long>> memberIdRes = ZHClientWhite.service(GroupService.class).queryLocalGroupMemberIds(groupId, size);
            // Same fit test as the paged overload: a local id list is accepted only if the stored
            // count is at least the number of ids plus one. A 203042 code is accepted only when
            // the count is exactly 1.
            if (memberIdRes.isSuc() && group.getMemberCount() >= memberIdRes.result().size() + 1
                    || memberIdRes.code() == 203042 && group.getMemberCount() == 1) {
                List<IUser> users = new ArrayList<>();
                List<Long> list = memberIdRes.result();
                if (list != null) {
                    getUserInfo(list, users);
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("1").write();
                callback.onSuccess(users);
                return;
            }
        }

        ZHClientWhite.service(GroupService.class).refreshGroupTotalInfo(groupId, new ResultCallback<ZHGroup>() {
            @Override
            public void onFailed(int code, String message) {
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("0").err(message).write();
                callback.onFailed(ResultCode.GROUP_FETCH_GROUP_INFO_FAILED,
                        "获取群信息失败");
            }

            @Override
            public void onSuccess(ZHGroup group) {
                Result<List<Long>> result = ZHClientWhite.service(GroupService.class).queryLocalGroupMemberIds(groupId, size);
                if (result.isSuc() || result.code() == 203042) {
                    List<IUser> users = new ArrayList<>();
                    List<Long> list = result.result();
                    if (list != null) {
                        getUserInfo(list, users);
                    }
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("1").write();
                    callback.onSuccess(users);
                } else {
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("0").err("获取本地群成员列表失败").write();
                    callback.onFailed(ResultCode.GROUP_FETCH_LOCAL_MEMBERS_FAILED,
                            "获取本地群成员列表失败");
                }
            }
        });
    }

    /**
     * Resolves ids one at a time from the local store and reports through the callback on the
     * calling thread. An id without a stored user becomes a bare ZHUser with only its id set, so
     * the output has exactly one entry per input id, in order. A null callback makes the lookups
     * but delivers nothing.
     */
    final void getUserInfoFromDB(List<Long> list, ResultCallback<List<IUser>> callback) {
        List<IUser> users = new ArrayList<>();
        for (long userId : list) {
            Result<ZHUser> resUser = ZHClientWhite.service(UserService.class).queryZHUserById(userId);
            if (resUser.isSuc()) {
                ZHUser user = resUser.result();
                users.add(user);
            } else {
                ZHUser user = new ZHUser();
                user.setId(userId);
                users.add(user);
            }
        }
        if (callback != null) {
            callback.onSuccess(users);
        }
    }

    /**
     * Adds one user per id to the caller's list using a single bulk lookup; ids absent from the
     * map become ZHUser(id) placeholders. If the lookup fails with 205012, every id gets a
     * placeholder. Any other failure code leaves the list untouched, so callers then report an
     * empty user list as success.
     */
    private void getUserInfo(List<Long> list, List<IUser> users) {
        ZHResult<Map<Long, ZHUser>> result = ZHClientWhite.service(UserService.class).getUserMapByIds(list);
        if (result.isSuc()) {
            for (long userId : list) {
                ZHUser user = result.result().get(userId);
                if (user == null) {
                    users.add(new ZHUser(userId));
                } else {
                    users.add(user);
                }
            }
        } else {
            if (result.code() == 205012) {
                for (long userId : list) {
                    users.add(new ZHUser(userId));
                }
            }
        }
    }

    /**
     * Builds a GroupTotalResult from the local group and all its member ids; -1 is passed as the
     * size to the id query. The match must be exact here: ids plus one must equal the member
     * count. Example: count 3 with 2 local ids is answered locally, while count 3 with 1 local id
     * falls through to doGetTotalInfoFromServer.
     */
    @Override
    @LoginAuth(needUser = true)
    @ReqMerge(isAsync = true)
    public void fetchGroupTotalInfo(final long groupId, final ResultCallback<GroupTotalResult> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (callback == null) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("03").target(groupId + "").result("0").err("callback不能为空").write();
            return;
        }
        if (groupId <= 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("03").target(groupId + "").result("0").err("群组id不能为空").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_TOTAL_INFO).content("获取群组全量信息 groupId:" + groupId));
            callback.onFailed(203020, "群组id不能为空");
            return;
        }

        ZHResult<ZHGroup> result = ZHClientWhite.service(GroupService.class).queryGroupById(groupId);
        if (result.isSuc()) {
            Result<List<Long>> memberIdRes = ZHClientWhite.service(GroupService.class).queryLocalGroupMemberIds(groupId, -1);
            if (memberIdRes.isSuc() && memberIdRes.result().size() + 1 == result.result().getMemberCount()
                    || memberIdRes.code() == 203042 && result.result().getMemberCount() == 1) {
                List<IUser> users = new ArrayList<>();
                List<Long> list = memberIdRes.result();
                if (list != null) {
                    getUserInfo(list, users);
                }
                ZHGroup group = result.result();
                GroupTotalResult data = new ZHGroupTotalResult(group, users);
                callback.onSuccess(data);
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("03").target(groupId + "").params(data.getGroup() != null ? data.getGroup().getName() : "").result("1").write();
                return;
            } else if (memberIdRes.code() == 203043) {
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("03").target(groupId + "").result("0").err("获取群组全量信息失败").write();
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_TOTAL_INFO).content("拉取群全量信息，查询群成员id异常 groupId:" + groupId));
                callback.onFailed(203016,
                        "获取群组全量信息失败");
                return;
            }
        }

        doGetTotalInfoFromServer(groupId, callback);
    }

    /**
     * Shared by fetchGroupTotalInfo and refreshGroupTotalInfo. It refreshes the group's total
     * info, then reads all local member ids and resolves them with getUserInfo. Any refresh
     * failure becomes 203021. The success record is written before the null-callback check, so it
     * is logged even when there is no callback.
     */
    private void doGetTotalInfoFromServer(final long groupId, final ResultCallback<GroupTotalResult> callback) {
        final BusinessLog businessLog = new BusinessLog();

        ResultCallback<ZHGroup> groupCallback = new ResultCallback<ZHGroup>() {
            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(203021,
                            "刷新群全量信息失败");
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("04").target(groupId + "").result("0").err("刷新群全量信息失败").write();
            }

            @Override
            public void onSuccess(ZHGroup group) {
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("04").target(groupId + "").params(group != null ? group.getName() : "").result("1").write();
                if (callback == null) {
                    return;
                }
                List<IUser> users = new ArrayList<>();
                Result<List<Long>> result = ZHClientWhite.service(GroupService.class).queryLocalGroupMemberIds(groupId, -1);
                // Only a 203043 code skips member resolution. The group is still returned in that
                // case, with an empty user list, so the caller sees success without members.
                if (result.code() != 203043) {
                    List<Long> list = result.result();
                    if (list != null) {
                        getUserInfo(list, users);
                    }
                }
                ZHGroupTotalResult data = new ZHGroupTotalResult(group, users);
                callback.onSuccess(data);
            }
        };
        ZHClientWhite.service(GroupService.class).refreshGroupTotalInfo(groupId, groupCallback);
    }

    /**
     * Always goes to the server, skipping the local consistency check that fetchGroupTotalInfo
     * makes. The id check fires only when a callback is present; with a null callback the refresh
     * is sent whatever the id.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void refreshGroupTotalInfo(final long groupId, final ResultCallback<GroupTotalResult> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (groupId <= 0 && callback != null) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("04").target(groupId + "").result("0").err("群组id参数错误").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_REFRESH_GROUP_TOTAL_INFO).content("刷新群全量参数错误 groupId:" + groupId));
            callback.onFailed(203011, "群组id参数错误");
            return;
        }
        doGetTotalInfoFromServer(groupId, callback);
    }

    /**
     * The name must be non-null and at most 50 characters as counted by String.length. Example: a
     * 51-character name fails locally with ERROR_FOR_NAME_TOO_LONG. proCallback also replaces the
     * message whenever the service returns that same code, so local and remote length failures
     * read the same to the caller.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void modifyName(final long groupId, final String newName, final ResultCallback<Void> callback) {
        final BusinessLog businessLog = new BusinessLog();
        ResultCallback<Void> proCallback = new ResultCallback<Void>() {
            @Override
            public void onFailed(int code, String message) {
                if (code == ResultCode.ERROR_FOR_NAME_TOO_LONG){
                    message = "群名称超长";
                }
                if (callback != null) {
                    callback.onFailed(code, message);
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("08").target(groupId + "").params(newName).result("0").err(message).write();
            }

            @Override
            public void onSuccess(Void group) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("08").target(groupId + "").params(newName).result("1").write();
            }
        };

        // A null name or a non-positive id fails with 203022. An empty name is not rejected here
        // and is sent to the service as is.
        if (groupId > 0 && newName != null) {
            if (newName.length() > 50) {
                if (callback != null) {
                    callback.onFailed(ResultCode.ERROR_FOR_NAME_TOO_LONG, "群名称超长");
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("08").target(groupId + "").params(newName).result("0").err("群名称超长").write();
            } else {
                ZHClientWhite.service(GroupService.class).changeGroupName(groupId, newName, proCallback);
            }
        } else {
            if (callback != null) {
                callback.onFailed(203022, "修改群名参数错误");
            }
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("08").result("0").err("修改群名称参数错误").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_NAME_MODIFY).content("修改群名称参数错误 groupId:" + groupId + ",newName:" + newName));
        }
    }

    /**
     * Sends the do-not-disturb flag for a positive group id; a non-positive id fails with 203017.
     * The service's code and message pass through unchanged. Service outcomes are logged only when
     * a callback exists, while the argument failure is always logged.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void setDND(final long groupId, final boolean dnd,
                       final ResultCallback<Void> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (groupId <= 0) {
            if (callback != null) {
                callback.onFailed(203017,
                        "群id不能为空");
            }
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("10").target(groupId + "").params(dnd ? "是" : "否").result("0").err("群id不能为空").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DND_SET).content("设置/取消免打扰参数错误 groupId:" + groupId));
            return;
        }

        ZHClientWhite.service(GroupService.class).setDND(groupId, dnd, new ResultCallback<Void>() {

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("10").target(groupId + "").params(dnd ? "是" : "否").result("0").err(message).write();
                }
            }

            @Override
            public void onSuccess(Void group) {
                if (callback != null) {
                    callback.onSuccess(null);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("10").target(groupId + "").params(dnd ? "是" : "否").result("1").write();
                }
            }
        });

    }

    /**
     * Both the group id and the new owner id must be positive; otherwise the call fails with
     * 203026. The wrapper forwards the service's code and message unchanged and writes its subtype
     * 09 record whether or not a callback exists.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void transferOwner(final long groupId, final long newOwnerId,
                              final ResultCallback<Void> callback) {
        final BusinessLog businessLog = new BusinessLog();
        ResultCallback<Void> resultCallback = new ResultCallback<Void>() {
            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("09").target(groupId + "").params(newOwnerId + "").result("0").err(message).write();
            }

            @Override
            public void onSuccess(Void group) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("09").target(groupId + "").params(newOwnerId + "").result("1").write();
            }
        };

        if (groupId > 0 && newOwnerId > 0) {
            ZHClientWhite.service(GroupService.class).changeOwner(groupId, newOwnerId,
                    resultCallback);
        } else {
            if (callback != null) {
                callback.onFailed(203026,
                        "Group Id Should Not Be Null Or Empty");
            }
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("09").target(groupId + "").params(newOwnerId + "").result("0").err("修改群主参数错误").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_OWNER_TRANSFER).content("修改群主参数错误"));
        }
    }

    /**
     * Resolves each id to a stored user. memMap holds every requested id, mapped to its user or to
     * null when unknown, and kickUsers holds only the resolved users. Unknown ids are refreshed
     * first; then kickUsers is rebuilt and memMap updated. memMap is what lets doMemberOpOnSuccess
     * report ids the server did not remove.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void kickMembers(final long groupId, final List<Long> memList,
                            final ResultCallback<List<MemberOpResult>> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (groupId <= 0) {
            if (callback != null) {
                callback.onFailed(203002,
                        "Group Id Should Not Be Null Or Empty");
            }
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("11").target(groupId + "").result("0").err("Group Id Should Not Be Null Or Empty").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_KICK).content("群主踢人群id参数错误 groupId:" + groupId));
            return;
        }
        if (memList == null || memList.size() == 0) {
            if (callback != null) {
                callback.onFailed(203002, "kick empty list");
            }
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("11").target(groupId + "").params("").result("0").err("kick empty list").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_KICK).content("群主踢人群成员列表参数为空 groupId:" + groupId));
            return;
        }
        int totalSize = memList.size();
        // opResults starts empty and is filled only by doMemberOpOnSuccess after the server
        // replies. The same list object is passed through doKick so the callback returns it.
        final List<MemberOpResult> opResults = new Vector<>();
        List<String> missingUserIds = new Vector<>();
        final HashMap<Long, IUser> memMap = new HashMap<>();
        final List<ZHUser> kickUsers = new ArrayList<>();
        for (long userId : memList) {
            ZHResult<ZHUser> resultDb = ZHClientWhite.service(UserService.class).queryZHUserById(userId);
            ZHUser user = resultDb.isSuc() ? resultDb.result() : null;
            if (user != null) {
                memMap.put(userId, user);
                kickUsers.add(user);
            } else {
                missingUserIds.add(String.valueOf(userId));
                memMap.put(userId, null);
            }
        }

        if (opResults.size() == totalSize) {
            if (callback != null) {
                callback.onFailed(203001,
                        "获取删除联系人信息失败");
            }
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("11").target(groupId + "").params(memList.size() + "").result("0").err("获取删除联系人信息失败").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_KICK).content("群主踢人群id 数据库错误 groupId:" + groupId));
            return;
        }
        if (missingUserIds.size() == 0) {
            doKick(groupId, kickUsers, memMap, opResults, callback);
        } else {
            ZHClientWhite.service(UserService.class).refreshZHUserInfos(missingUserIds,
                    new ResultCallback<UserInfoReqResult>() {
                        @Override
                        public void onFailed(int code, String message) {
                            if (callback != null) {
                                callback.onFailed(ResultCode.GROUP_REFRESH_USER_FAILED,
                                        "获取删除联系人信息失败");
                            }
                            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("11").target(groupId + "").params(memList.size() + "").result("0").err("获取删除联系人信息失败").write();
                        }

                        @Override
                        public void onSuccess(UserInfoReqResult users) {
                            // After the refresh, ids that are still unknown stay mapped to null in
                            // memMap and are left out of kickUsers. They are therefore never sent
                            // and end up with code -1 and a null user.
                            kickUsers.clear();
                            for (long userId : memList) {
                                ZHResult<ZHUser> resultDb = ZHClientWhite.service(UserService.class).queryZHUserById(userId);
                                ZHUser user = resultDb.isSuc() ? resultDb.result() : null;
                                if (user != null) {
                                    memMap.put(userId, user);
                                    kickUsers.add(user);
                                }
                            }
                            doKick(groupId, kickUsers, memMap, opResults,
                                    callback);
                        }
                    });
        }

    }

    /**
     * Sends kickUsers to GroupService.kickMembers. On success the ids the server returned become
     * per-member results through doMemberOpOnSuccess before the callback receives opResults. Any
     * service failure becomes 203001 with a fixed message, and no partial results are delivered.
     */
    final void doKick(final long groupId, final List<ZHUser> kickUsers, final HashMap<Long, IUser> memMap, final List<MemberOpResult> opResults, final ResultCallback callback) {
        final BusinessLog businessLog = new BusinessLog();
        ResultCallback<List<Long>> proCallback = new ResultCallback<List<Long>>() {
            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(203001,
                            "deleteMember failed");
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("11").target(groupId + "").params(kickUsers.size() + "").result("0").err("deleteMember failed").write();
            }

            @Override
            public void onSuccess(List<Long> result) {
                doMemberOpOnSuccess(memMap, result, opResults);
                if (callback != null) {
                    callback.onSuccess(opResults);
                }
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("11").target(groupId + "").params(kickUsers.size() + "").result("1").write();
            }
        };
        ZHClientWhite.service(GroupService.class).kickMembers(groupId, kickUsers, proCallback);
    }

    /**
     * Consumes memMap. Each id the server returned gets code 0 and is removed; when its map value
     * is null, the user is looked up again and is left null if that lookup's code is nonzero.
     * Whatever is left in memMap was not removed and gets code -1. Example: requested {1, 2, 3}
     * with [1, 3] returned gives 1 and 3 code 0, and 2 code -1.
     */
    private void doMemberOpOnSuccess(HashMap<Long, IUser> memMap, List<Long> result, List<MemberOpResult> opResults) {
        for (long id : result) {
            IUser user = memMap.get(id);
            if (user != null) {
                opResults.add(new GroupMemberOpResult(0, user));
                memMap.remove(id);
            } else {
                Result<ZHUser> resultDb = ZHClientWhite.service(UserService.class).queryZHUserById(id);
                opResults.add(resultDb.code() == 0 ? new GroupMemberOpResult(0, resultDb.result()) : new GroupMemberOpResult(0, null));
                memMap.remove(id);
            }
        }
        if (memMap.size() > 0) {
            Set<Map.Entry<Long, IUser>> entrySet = memMap.entrySet();
            for (Map.Entry<Long, IUser> entry : entrySet) {
                IUser user = entry.getValue();
                opResults.add(new GroupMemberOpResult(-1, user));
            }
        }
    }

    /**
     * Accepts 1 to 1000 ids; 1001 fails with 203046. When every id is known locally, the users are
     * invited at once with invite type 1. Otherwise the unknown ids are refreshed, the whole list
     * is read again, and ids that still cannot be resolved are dropped. The argument failures here
     * write error logs but no BusinessLog records.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void inviteMembersWithUserIds(final long groupId,
                                         final List<Long> memList, final ResultCallback<List<MemberOpResult>> callback) {
        if (groupId <= 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_INVITE).content("邀人入群groupId参数失败 groupId:" + groupId));
            if (callback != null) {
                callback.onFailed(203005,
                        "Group Id Should Not Be Null Or Empty");
            }
            return;
        }
        if (memList == null || memList.size() == 0) {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_INVITE).content("邀人入群群成员列表参数失败 groupId:" + groupId));
            if (callback != null) {
                callback.onFailed(203005,
                        "name list is null");
            }
            return;
        }
        if(memList.size() > 1000){
            if (callback != null) {
                callback.onFailed(203046, "邀人列表超过限制");
            }
            return;
        }

        final List<MemberOpResult> opResults = new ArrayList<>();
        List<String> missingUserIds = new ArrayList<>();
        final List<ZHUser> inviteUsers = new ArrayList<>();
        // This makes one local query per id, so the largest allowed list makes 1000 queries before
        // any network call.
        for (long userId : memList) {
            Result<ZHUser> result = ZHClientWhite.service(UserService.class).queryZHUserById(userId);
            if (result.isSuc()) {
                inviteUsers.add(result.result());
            } else {
                missingUserIds.add(String.valueOf(userId));
            }
        }
        if (missingUserIds.size() == 0) {
            inviteGroupMembers(groupId, inviteUsers, 1, opResults,
                    callback);
        } else {
            ZHClientWhite.service(UserService.class).refreshZHUserInfos(missingUserIds,
                    new ResultCallback<UserInfoReqResult>() {

                        @Override
                        public void onFailed(int code, String message) {
                            if (callback != null) {
                                callback.onFailed(ResultCode.GROUP_REFRESH_USER_FAILED,
                                        "获取联系人信息失败");
                            }
                        }

                        @Override
                        public void onSuccess(UserInfoReqResult users) {
                            // The list is cleared so it is rebuilt in memList order instead of
                            // adding the users found in the first pass twice. Ids that still fail
                            // to resolve are left out silently and get no result entry.
                            inviteUsers.clear();
                            for (long userId : memList) {
                                Result<ZHUser> result = ZHClientWhite.service(UserService.class).queryZHUserById(userId);
                                if (result.isSuc()) {
                                    inviteUsers.add(result.result());
                                }
                            }
                            inviteGroupMembers(groupId, inviteUsers,
                                    1, opResults, callback);
                        }
                    });
        }
    }

    /**
     * Open-id version of inviteMembersWithUserIds. It keeps the same limits and refresh flow,
     * looks users up by open id, sends invite type 2, and writes subtype 12 records on its own
     * failure paths.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void inviteMembersWithOpenIds(final long groupId,
                                         final List<String> memList, final ResultCallback<List<MemberOpResult>> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (groupId <= 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("12").target(groupId + "").result("0").err("Group Id Should Not Be Null Or Empty").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_INVITE).content("邀人入群groupId参数失败 groupId:" + groupId));
            if (callback != null) {
                callback.onFailed(203005,
                        "Group Id Should Not Be Null Or Empty");
            }
            return;
        }
        if (memList == null || memList.size() == 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("12").target(groupId + "").result("0").err("name list is null").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_MEMBERS_INVITE).content("邀人入群群成员列表参数失败 groupId:" + groupId));
            if (callback != null) {
                callback.onFailed(203005,
                        "name list is null");
            }
            return;
        }
        if(memList.size() > 1000){
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("12").target(groupId + "").params(memList.size() + "").result("0").err("邀人列表超过限制").write();
            if (callback != null) {
                callback.onFailed(203046, "邀人列表超过限制");
            }
            return;
        }

        final List<MemberOpResult> opResults = new ArrayList<>();
        List<String> missingUserIds = new ArrayList<>();
        final List<ZHUser> inviteUsers = new ArrayList<>();
        for (String accId : memList) {
            Result<ZHUser> result = ZHClientWhite.service(UserService.class).queryZHUserByOpenId(accId);
            if (result.isSuc()) {
                inviteUsers.add(result.result());
            } else {
                missingUserIds.add(accId);
            }
        }
        if (missingUserIds.size() == 0) {
            inviteGroupMembers(groupId, inviteUsers,
                    2, opResults, callback);
        } else {
            ZHClientWhite.service(UserService.class).refreshZHUserInfos(missingUserIds,
                    new ResultCallback<UserInfoReqResult>() {

                        @Override
                        public void onFailed(int code, String message) {
                            if (callback != null) {
                                callback.onFailed(ResultCode.GROUP_REFRESH_USER_FAILED,
                                        "获取联系人信息失败");
                            }
                            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("12").target(groupId + "").params(memList.size() + "").result("0").err("获取联系人信息失败").write();
                        }

                        @Override
                        public void onSuccess(UserInfoReqResult users) {
                            inviteUsers.clear();
                            for (String accId : memList) {
                                Result<ZHUser> result = ZHClientWhite.service(UserService.class).queryZHUserByOpenId(accId);
                                if (result.isSuc()) {
                                    inviteUsers.add(result.result());
                                }
                            }
                            inviteGroupMembers(groupId, inviteUsers,
                                    2, opResults, callback);
                        }
                    });
        }
    }

    /**
     * Calls GroupService.inviteGroupMembers and treats the returned users as the ones added,
     * giving each code 0. If fewer users came back than were invited, the rest are matched by id
     * and get 203004. Example: invited ids {1, 2, 3} with [1, 3] returned gives 1 and 3 code 0,
     * then 2 code 203004. A null or empty reply still calls onSuccess, with whatever opResults
     * already held.
     */
    final void inviteGroupMembers(final long groupId,
                                  final List<ZHUser> inviteUsers, int inviteType, final List<MemberOpResult> opResults, final ResultCallback<List<MemberOpResult>> callback) {
        final BusinessLog businessLog = new BusinessLog();
        ZHClientWhite.service(GroupService.class).inviteGroupMembers(groupId,
                inviteUsers, inviteType, new ResultCallback<List<ZHUser>>() {

                    @Override
                    public void onFailed(int code, String message) {
                        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("12").target(groupId + "").params(inviteUsers.size() + "").result("0").err("加人入群失败").write();
                        if (callback != null) {
                            callback.onFailed(203004, "加人入群失败");
                        }
                    }

                    @Override
                    public void onSuccess(List<ZHUser> result) {
                        if (result != null && result.size() > 0) {
                            for (ZHUser user : result) {
                                GroupMemberOpResult res = new GroupMemberOpResult(0, user);
                                opResults.add(res);
                            }
                            if (inviteUsers.size() == result.size()) {
                                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("12").target(groupId + "").params(inviteUsers.size() + "").result("0").err("加人入群失败, inviteUsers.size() == result.size()").write();
                                if (callback != null) {
                                    callback.onSuccess(opResults);
                                }
                                return;
                            } else {
                                // The map is keyed by getId, so two invited users with the same id
                                // share one entry and produce at most one 203004 result. The order
                                // of the failure results follows HashMap iteration, not invite
                                // order.
                                Map<Long, ZHUser> map = new HashMap<>();
                                for (ZHUser user : inviteUsers) {
                                    map.put(user.getId(), user);
                                }
                                for (ZHUser user : result) {
                                    ZHUser user1 = map.get(user.getId());
                                    if (user1 != null) {
                                        map.remove(user.getId());
                                    }
                                }
                                Set<Map.Entry<Long, ZHUser>> entrySet = map.entrySet();
                                for (Map.Entry<Long, ZHUser> entry : entrySet) {
                                    ZHUser u = entry.getValue();
                                    GroupMemberOpResult res = new GroupMemberOpResult(203004, u);
                                    opResults.add(res);
                                }
                                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("12").target(groupId + "").params(inviteUsers.size() + "").result("1").write();
                                if (callback != null) {
                                    callback.onSuccess(opResults);
                                }
                                return;
                            }
                        }

                        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("12").target(groupId + "").params(inviteUsers.size() + "").result("0").err("加人入群失败, result为空").write();
                        if (callback != null) {
                            callback.onSuccess(opResults);
                        }
                    }
                });
    }

    /**
     * Only the group id is validated; a non-positive id fails with 203025. selfName is passed to
     * the service unchecked. The service's code and message are forwarded unchanged.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void quitGroup(final long groupId, String selfName,
                          final ResultCallback<Void> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (groupId <= 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("13").target(groupId + "").result("0").err("group id is null").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_QUIT).content("主动退群参数错误 groupId:" + groupId));
            if (callback != null) {
                callback.onFailed(203025,
                        "group id is null");
            }
            return;
        }

        ZHClientWhite.service(GroupService.class).quitGroup(groupId, selfName,
                new ResultCallback<Void>() {

                    @Override
                    public void onFailed(int code, String message) {
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("13").target(groupId + "").result("0").err(message).write();
                    }

                    @Override
                    public void onSuccess(Void result) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("13").target(groupId + "").result("1").write();
                    }
                });
    }

    /**
     * Joins using the logged-in user's getShowName together with a fixed 0 and an empty string.
     * Every service failure is reported as SCAN_QR_CODE_ERROR, but the service message is kept.
     * Without a logged-in user the call fails with 203029. A non-positive id fails with 203028. No
     * BusinessLog records are written.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void joinGroup(long groupId, final ResultCallback<Void> callback) {
        if (groupId <= 0) {
            if (callback != null) {
                callback.onFailed(203028,
                        "扫码加群参数不合法");
            }
            return;
        }
        Result<ZHUser> accResult = ZHClientWhite.service(SystemService.class).getLoginZHUser();
        if (accResult.isSuc()) {
            ZHClientWhite.service(GroupService.class).joinGroup(groupId,
                    accResult.result().getShowName(), 0, "", new ResultCallback<Void>() {

                        @Override
                        public void onFailed(int code, String message) {
                            if (callback != null) {
                                callback.onFailed(ResultCode.SCAN_QR_CODE_ERROR,
                                        message);
                            }
                        }

                        @Override
                        public void onSuccess(Void next) {
                            if (callback != null) {
                                callback.onSuccess(null);
                            }
                        }
                    });
        } else {
            if (callback != null) {
                callback.onFailed(203029,
                        "用户未登录");
            }
        }
    }

    /**
     * A non-positive id writes two business records, one through BusinessLog and one through
     * ZhLog.business under the GROUP event, plus an error entry, then fails with 203033. Service
     * outcomes are passed through unchanged and logged only when a callback exists.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void setApply(final long groupId, boolean isApply, final ResultCallback<Void> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (groupId <= 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("17").target(groupId + "").params(isApply ? "是" : "否").result("0").err("群id不能为空").write();
            ZhLog.business(ZhLog.BizBuilder.create(BusinessEvent.GROUP).subType("01").target(String.valueOf(groupId)).param(isApply ? "1" : "0").result("0"));
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_SET).content("群id不能为空"));
            if (callback != null) {
                callback.onFailed(203033,
                        "群id不能为空");
            }
            return;
        }

        ZHClientWhite.service(GroupService.class).setApply(groupId, isApply, new ResultCallback<Void>() {

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("17").target(groupId + "").params(isApply?"1":"0").result("0").err(message).write();
                }
            }

            @Override
            public void onSuccess(Void next) {
                if (callback != null) {
                    callback.onSuccess(null);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("17").target(groupId + "").params(isApply?"1":"0").result("1").write();
                }
            }
        });

    }

    /**
     * Always asks the service for a fresh list; there is no local read. The ZHGroupApply list
     * reaches the caller through an unchecked double cast, without copying. A non-positive id
     * fails with 203036.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void fetchGroupApplyList(final long groupId, final ResultCallback<List<IGroupApply>> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (groupId <= 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("18").target(groupId + "").result("0").err("群组id参数错误").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_LIST_REFRESH).content("群组id参数错误"));
            if (callback != null) {
                callback.onFailed(203036, "群组id参数错误");
            }
            return;
        }
        ZHClientWhite.service(GroupService.class).refreshGroupApplyList(groupId, new ResultCallback<List<ZHGroupApply>>() {

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("18").target(groupId + "").result("0").err(message).write();
                }
            }

            @Override
            public void onSuccess(List<ZHGroupApply> iGroupApplies) {
                if (callback != null) {
                    callback.onSuccess((List<IGroupApply>) (List<?>) iGroupApplies);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("18").target(groupId + "").result("1").write();
                }
            }
        });
    }

    /**
     * Only the first application is validated and sent, and any further entries are ignored.
     * get(0) from the cast list must really be a ZHGroupApply, or the assignment throws
     * ClassCastException. Its group id may be 0, since only negative values are rejected, while
     * its invite and source ids must be positive. On success the caller receives a new empty list
     * created here.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void checkApply(final long groupId, final List<IGroupApply> groupApplyList, final ResultCallback<List<IGroupApply>> callback) {
        List<ZHGroupApply> zhGroupApplyList = (List<ZHGroupApply>) (List<?>) groupApplyList;
        final BusinessLog businessLog = new BusinessLog();
        if (groupApplyList == null || groupApplyList.size() <= 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("19").target(groupId + "").result("0").err("群主审批参数错误 审批列表为空").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_CHECK).content("群主审批参数错误 审批列表为空"));
            if (callback != null) {
                callback.onFailed(203037, "群主审批参数错误");
            }
            return;
        }
        IGroupApply iGroupApply = groupApplyList.get(0);
        if (iGroupApply == null || iGroupApply.getGroupId() < 0 || iGroupApply.getInviteId() <= 0 || iGroupApply.getSourceId() <= 0) {
            if (iGroupApply == null) {
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("19").target(groupId + "").result("0").err("群主审批参数错误").write();
            } else {
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("19").target(groupId + "").params(iGroupApply.getInviteId()+"", iGroupApply.getInviteName(), iGroupApply.getSourceId()+"", iGroupApply.getSourceName()).result("0").err("群主审批参数错误").write();
            }
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_APPLY_CHECK).content("群主审批参数错误"));
            if (callback != null) {
                callback.onFailed(203037, "群主审批参数错误");
            }
            return;
        }
        final List<IGroupApply> groupApplyList1 = new ArrayList<>();
        ZHGroupApply zhGroupApply = zhGroupApplyList.get(0);
        ResultCallback<Void> proCallback = new ResultCallback<Void>() {

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("19").target(groupId + "").result("0").err(message).write();
                }
            }

            @Override
            public void onSuccess(Void next) {
                if (callback != null) {
                    callback.onSuccess(groupApplyList1);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("19").target(groupId + "").result("1").write();
                }
            }
        };
        ZHClientWhite.service(GroupService.class).checkApply(groupId, zhGroupApply, proCallback);
    }

    /**
     * Only the group id is validated; a non-positive id fails with 203039. Null content becomes an
     * empty string and all content is trimmed before sending, so content made only of whitespace
     * is published as an empty announcement.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void publishAnnouncement(final long groupId, String content, final ResultCallback<Void> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (groupId <= 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("16").target(groupId + "").result("0").err("校验发布群公告参数错误").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_ANNOUNCEMENT_PUBLISH).content("校验发布群公告参数错误：groupId=" + groupId));
            if (callback != null) {
                callback.onFailed(203039, "校验发布群公告参数错误");
            }
            return;
        }

        if (content == null) {
            content = "";
        }
        content = content.trim();
        ZHClientWhite.service(GroupService.class).publishAnnouncement(groupId, content, new ResultCallback<Void>() {

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("16").target(groupId + "").result("0").err(message).write();
                }
            }

            @Override
            public void onSuccess(Void next) {
                if (callback != null) {
                    callback.onSuccess(null);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("16").target(groupId + "").result("1").write();
                }
            }
        });

    }

    /**
     * Both the group id and the user id must be positive; otherwise the call fails with 203041.
     * The IGroup from the service and any failure code and message are forwarded unchanged.
     */
    @Override
    @LoginAuth(statusEq = LoginStatus.CONNECT_SUCCESS)
    public void getAnnouncement(final long groupId, long userId, final ResultCallback<IGroup> callback) {
        final BusinessLog businessLog = new BusinessLog();
        if (groupId <= 0 || userId <= 0) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("15").target(groupId + "").result("0").err("校验获取群公告参数错误").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_ANNOUNCEMENT_GET).content("校验获取群公告参数错误：groupId=" + groupId));
            if (callback != null) {
                callback.onFailed(203041, "校验获取群公告参数错误");
            }
            return;
        }

        ZHClientWhite.service(GroupService.class).getAnnouncement(groupId, userId, new ResultCallback<IGroup>() {

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("15").target(groupId + "").result("0").err(message).write();
                }
            }

            @Override
            public void onSuccess(IGroup group) {
                if (callback != null) {
                    callback.onSuccess(group);
                    businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("15").target(groupId + "").result("1").write();
                }
            }
        });

    }

    /**
     * Each call creates a new global GodsEye watching focused on the GroupChangeEventList class
     * and wraps it, so every subscriber gets its own observation.
     */
    @Override
    public Observation<List<GroupChangeResult>> observeGroupListChange() {
        return new GroupChangeListObv(GodsEye.global().watch(GodsEye.focusOn(GroupChangeEventList.class)).assignTo(null));
    }

    /**
     * A positive id focuses the watching on a ZHGroup instance built from that id, instead of on
     * the ZHGroup class; a non-positive id uses the class. Either way, a new observation is
     * returned on each call.
     */
    @Override
    public Observation<IGroup> observeGroupInfoUpdate(long groupId) {
        if (groupId <= 0) {
            return new GroupInfoUpdateObv(GodsEye.global().watch(GodsEye.focusOn(ZHGroup.class)).assignTo(null));
        }

        ZHGroup zhGroup = new ZHGroup(groupId);
        return new GroupInfoUpdateObv(GodsEye.global().watch(GodsEye.focusOn(zhGroup)).assignTo(null));
    }

    /**
     * Like observeGroupInfoUpdate: a positive id focuses on a GroupMemberChangeEventList that
     * carries only that group id, while a non-positive id focuses on the whole event class.
     */
    @Override
    public Observation<List<MemberChangeResult>> observeGroupMembersUpdate(long groupId) {
        if (groupId <= 0) {
            return new GroupMembersUpdateObv(GodsEye.global().watch(GodsEye.focusOn(GroupMemberChangeEventList.class)).assignTo(null));
        }

        GroupMemberChangeEventList zhGroup = new GroupMemberChangeEventList();
        zhGroup.setGroupId(groupId);
        return new GroupMembersUpdateObv(GodsEye.global().watch(GodsEye.focusOn(zhGroup)).assignTo(null));
    }

    /**
     * Turns each GroupChangeEventList into one notify call carrying the event's list. The debug
     * log reads the list size first, so the event must carry a non-null list.
     */
    @Observer("GroupChangeListObv")
    static class GroupChangeListObv extends BaseObservation<List<GroupChangeResult>> {

        GroupChangeListObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onGroupListUpdate(GroupChangeEventList event) {
            ZLog.D("GroupChangeEventList:" + event.getList().size());
            notify(event.getList());
        }

    }

    /**
     * Passes each received ZHGroup straight to subscribers as an IGroup, with no filtering or
     * copying here.
     */
    @Observer("GroupInfoUpdateObv")
    static class GroupInfoUpdateObv extends BaseObservation<IGroup> {

        GroupInfoUpdateObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onGroupInfoUpdate(ZHGroup zhGroup) {
            notify(zhGroup);
        }

    }

    /**
     * Forwards each member change event's list to subscribers. As with the group list observer,
     * the size is logged first, so the list must be non-null.
     */
    @Observer("GroupMembersUpdateObv")
    static class GroupMembersUpdateObv extends BaseObservation<List<MemberChangeResult>> {

        GroupMembersUpdateObv(IWatching watching) {
            super(watching);
        }

        @ActionToken(action = "*")
        void onGroupMembersUpdate(GroupMemberChangeEventList event) {
            ZLog.D("GroupChangeEventList:" + event.getList().size());
            notify(event.getList());
        }

    }

    /**
     * Pairs a result code with a user, and neither changes after construction. In this class code
     * 0 marks members the operation applied to, -1 marks kicked ids the server did not return or
     * create nonList entries, and 203003 or 203004 mark failed create or invite members. The user
     * may be null.
     */
    static class GroupMemberOpResult implements MemberOpResult {

        private int code;
        private IUser user;

        GroupMemberOpResult(int code, IUser user) {
            this.code = code;
            this.user = user;
        }

        @Override
        public IUser getUser() {
            return user;
        }

        @Override
        public int getCode() {
            return code;
        }
    }

    /**
     * Holds the per-member results and the created group, which may be null when the service reply
     * carries no group. Parcelling writes and reads only the group, in the same single-field order
     * on both sides.
     */
    static class CreateGroupResultImpl implements CreateGroupResult, Parcelable {

        private List<MemberOpResult> list;
        private IGroup iGroup;

        CreateGroupResultImpl(List<MemberOpResult> list, IGroup iGroup) {
            this.list = list;
            this.iGroup = iGroup;
        }

        /**
         * Reads the group with the class loader of IGroup, mirroring the single writeParcelable
         * call in writeToParcel.
         */
        protected CreateGroupResultImpl(Parcel in) {
            iGroup = (IGroup) in.readParcelable(IGroup.class.getClassLoader());
        }

        public static final Creator<CreateGroupResultImpl> CREATOR = new Creator<CreateGroupResultImpl>() {
            @Override
            public CreateGroupResultImpl createFromParcel(Parcel in) {
                return new CreateGroupResultImpl(in);
            }

            @Override
            public CreateGroupResultImpl[] newArray(int size) {
                return new CreateGroupResultImpl[size];
            }
        };

        @Override
        public List<MemberOpResult> getMembersResult() {
            return list;
        }

        @Override
        public IGroup getGroup() {
            return iGroup;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(iGroup, flags);
        }
    }

}
