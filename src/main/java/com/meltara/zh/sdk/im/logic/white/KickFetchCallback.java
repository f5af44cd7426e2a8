package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.user.UserInfoReqResult;

import java.util.HashMap;
import java.util.List;

class KickFetchCallback implements ResultCallback<UserInfoReqResult> {
    final List unFetchedList;
    final List memList;
    final BusinessLog businessLog;
    final long groupId;
    final List opResults;
    final List kickUsers;
    final HashMap tempMap;
    final GroupManagerImpl groupManager;
    final ResultCallback callback;

    KickFetchCallback(GroupManagerImpl groupManagerImpl, List unFetchedList, List memList, ResultCallback resultCallback, BusinessLog businessLog, long groupId, List opResults, List kickUsers, HashMap tempMap) {
        this.groupManager = groupManagerImpl;
        this.unFetchedList = unFetchedList;
        this.memList = memList;
        this.callback = resultCallback;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.opResults = opResults;
        this.kickUsers = kickUsers;
        this.tempMap = tempMap;
    }

    /**
     * The whole kick fails only when no member could be fetched. Then the caller gets 203002 and
     * the log records the member count under subtype "11".
     */
    public void onFailed(int code, String errMsg) {
        if (this.unFetchedList.size() == this.memList.size()) {
            if (this.callback != null) {
                this.callback.onFailed(203002, "踢人出群失败");
            }
            this.businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("11").target("" + this.groupId).params("" + this.memList.size()).result("0").err("踢人出群失败").write();
            return;
        }
        // Otherwise each unfetched id gets result -1, and the kick goes ahead with the users
        // already collected. For example, with 5 members and 2 unfetched, there are 2 results of
        // -1 and the kick runs on the other 3.
        for (String id : (List<String>) this.unFetchedList) {
            ZHUser zHUser = new ZHUser(id);
            this.opResults.add(new GroupManagerImpl.GroupMemberOpResult(-1, zHUser));
        }
        this.groupManager.doKick(this.groupId, this.kickUsers, this.tempMap, this.opResults, this.callback);
    }

    public void onSuccess(UserInfoReqResult userInfoReqResult) {
        // Ids the lookup could not resolve are reported as 203001. Resolved users go into tempMap,
        // keyed by id, and into kickUsers before doKick.
        List<String> failedIds = userInfoReqResult.failedIds();
        if (!(failedIds == null || failedIds.size() <= 0)) {
            for (String id : failedIds) {
                ZHUser zHUser = new ZHUser(id);
                this.opResults.add(new GroupManagerImpl.GroupMemberOpResult(203001, zHUser));
            }
        }
        for (ZHUser user : userInfoReqResult.getUsers()) {
            this.tempMap.put(user.getId(), user);
            this.kickUsers.add(user);
        }
        this.groupManager.doKick(this.groupId, this.kickUsers, this.tempMap, this.opResults, this.callback);
    }
}
