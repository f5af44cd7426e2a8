/*
 * Resumes inviting members into a newly created group after a profile fetch. It follows the same
 * flow as the unlogged variant but passes 2 as the third argument of inviteGroupMembers. It builds
 * ZHUser from the string id directly rather than parsing it to a long. A business-log entry is
 * written only on total failure: GROUP_MANAGE subtype "12", the group id as target and the member
 * count as parameter. Partial failures and successes are reported only through opResults.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.user.UserInfoReqResult;

import java.util.List;

class CreateGroupInviteLogCallback implements ResultCallback<UserInfoReqResult> {
    final List unFetchedList;
    final List memList;
    final BusinessLog businessLog;
    final long groupId;
    final ResultCallback callback;
    final List opResults;
    final List inviteUsers;
    final GroupManagerImpl groupManager;

    CreateGroupInviteLogCallback(GroupManagerImpl groupManagerImpl, List unFetchedList, List memList, BusinessLog businessLog, long groupId, ResultCallback resultCallback, List opResults, List inviteUsers) {
        this.groupManager = groupManagerImpl;
        this.unFetchedList = unFetchedList;
        this.memList = memList;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.callback = resultCallback;
        this.opResults = opResults;
        this.inviteUsers = inviteUsers;
    }

    public void onFailed(int code, String errMsg) {
        // When no member was resolved, the failure is logged with memList.size() as parameter. For
        // example, a 4-member request logs "4" before the caller receives 203002.
        // inviteGroupMembers is then skipped.
        if (this.unFetchedList.size() == this.memList.size()) {
            this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("12").target("" + this.groupId).params("" + this.memList.size()).result("0").err("创建群组失败").write();
            if (this.callback != null) {
                this.callback.onFailed(203002, "创建群组失败");
                return;
            }
            return;
        }
        // On a partial failure, each unfetched id is recorded as a 203004 result. The ids in
        // inviteUsers are then still invited.
        for (String id : (List<String>) this.unFetchedList) {
            ZHUser zHUser = new ZHUser(id);
            this.opResults.add(new GroupManagerImpl.GroupMemberOpResult(203004, zHUser));
        }
        this.groupManager.inviteGroupMembers(this.groupId, this.inviteUsers, 2, this.opResults, this.callback);
    }

    public void onSuccess(UserInfoReqResult userInfoReqResult) {
        // Ids the server could not resolve get 203004 entries. A null or empty failedIds adds
        // none. The resolved users are then added to the shared invite list before the hand-off.
        List<String> failedIds = userInfoReqResult.failedIds();
        if (!(failedIds == null || failedIds.size() <= 0)) {
            for (String id : failedIds) {
                ZHUser zHUser = new ZHUser(id);
                this.opResults.add(new GroupManagerImpl.GroupMemberOpResult(203004, zHUser));
            }
        }
        this.inviteUsers.addAll(userInfoReqResult.getUsers());
        this.groupManager.inviteGroupMembers(this.groupId, this.inviteUsers, 2, this.opResults, this.callback);
    }
}
