/*
 * Resumes inviting members into a group once their profiles have been fetched. It passes the
 * accumulated inviteUsers and per-member results to GroupManagerImpl.inviteGroupMembers, with 1 as
 * the third argument. opResults and inviteUsers are shared mutable lists. Ids whose info could not
 * be obtained go into opResults as GroupMemberOpResult entries with code 203004 instead of being
 * invited.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.user.UserInfoReqResult;

import java.util.List;

class CreateGroupInviteCallback implements ResultCallback<UserInfoReqResult> {
    final List unFetchedList;
    final List memList;
    final long groupId;
    final List opResults;
    final List inviteUsers;
    final GroupManagerImpl groupManager;
    final ResultCallback callback;

    CreateGroupInviteCallback(GroupManagerImpl groupManagerImpl, List unFetchedList, List memList, ResultCallback resultCallback, List opResults, long groupId, List inviteUsers) {
        this.groupManager = groupManagerImpl;
        this.unFetchedList = unFetchedList;
        this.memList = memList;
        this.callback = resultCallback;
        this.opResults = opResults;
        this.groupId = groupId;
        this.inviteUsers = inviteUsers;
    }

    public void onFailed(int code, String errMsg) {
        // When every requested id is still unfetched, the whole operation ends with 203002 and
        // inviteGroupMembers is not called.
        if (this.unFetchedList.size() == this.memList.size()) {
            if (this.callback != null) {
                this.callback.onFailed(203002, "创建群组失败");
            }
            return;
        }
        // On a partial failure, each unfetched id becomes a 203004 result. Long.valueOf throws
        // NumberFormatException for a non-numeric id, so these ids must be decimal strings.
        for (String id : (List<String>) this.unFetchedList) {
            ZHUser zHUser = new ZHUser(Long.valueOf(id).longValue());
            this.opResults.add(new GroupManagerImpl.GroupMemberOpResult(203004, zHUser));
        }
        this.groupManager.inviteGroupMembers(this.groupId, this.inviteUsers, 1, this.opResults, this.callback);
    }

    public void onSuccess(UserInfoReqResult userInfoReqResult) {
        // failedIds may be null or empty, and then no 203004 entries are added. The fetched users
        // are appended afterwards, so inviteUsers ends up holding the earlier users plus the newly
        // resolved ones.
        List<String> failedIds = userInfoReqResult.failedIds();
        if (!(failedIds == null || failedIds.size() <= 0)) {
            for (String id : failedIds) {
                ZHUser zHUser = new ZHUser(Long.valueOf(id).longValue());
                this.opResults.add(new GroupManagerImpl.GroupMemberOpResult(203004, zHUser));
            }
        }
        this.inviteUsers.addAll(userInfoReqResult.getUsers());
        this.groupManager.inviteGroupMembers(this.groupId, this.inviteUsers, 1, this.opResults, this.callback);
    }
}
