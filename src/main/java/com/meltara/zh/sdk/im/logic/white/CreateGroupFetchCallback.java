/*
 * Continues group creation once member profiles have been fetched, then hands the gathered members
 * to GroupManagerImpl.doCreateGroup. The lists are shared by reference with whoever built this
 * callback and are changed in place. noInfoList holds ids still lacking info, while inviteList
 * (string ids) and inviteUsers (ZHUser objects) collect the members to invite. A failed fetch
 * still goes on to doCreateGroup unless nothing at all was resolved.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.user.UserInfoReqResult;

import java.util.List;

class CreateGroupFetchCallback implements ResultCallback<UserInfoReqResult> {
    final List noInfoList;
    final List memList;
    final List inviteList;
    final ZHUser self;
    final String groupName;
    final List inviteUsers;
    final GroupManagerImpl groupManager;
    final ResultCallback callback;

    CreateGroupFetchCallback(GroupManagerImpl groupManagerImpl, List noInfoList, List memList, ResultCallback resultCallback, ZHUser self, String groupName, List inviteList, List inviteUsers) {
        this.groupManager = groupManagerImpl;
        this.noInfoList = noInfoList;
        this.memList = memList;
        this.callback = resultCallback;
        this.self = self;
        this.groupName = groupName;
        this.inviteList = inviteList;
        this.inviteUsers = inviteUsers;
    }

    public void onFailed(int code, String errMsg) {
        // Equal sizes means no member was resolved. For example, 3 of 3 ids still unresolved ends
        // with 203002 and no group creation, while 1 of 3 unresolved goes on with the members
        // already in the invite lists.
        if (this.noInfoList.size() == this.memList.size()) {
            if (this.callback != null) {
                this.callback.onFailed(203002, "建群失败");
                return;
            }
            return;
        }
        this.groupManager.doCreateGroup(this.self, this.groupName, null, 0L, this.inviteList, this.inviteUsers, this.noInfoList, this.callback);
    }

    public void onSuccess(UserInfoReqResult userInfoReqResult) {
        // Each fetched user moves from noInfoList into both invite lists. The removal uses the
        // string form of the id, so noInfoList must hold String ids for the match to succeed.
        for (ZHUser zHUser : userInfoReqResult.getUsers()) {
            this.inviteList.add(String.valueOf(zHUser.getId()));
            this.inviteUsers.add(zHUser);
            this.noInfoList.remove(String.valueOf(zHUser.getId()));
        }
        this.groupManager.doCreateGroup(this.self, this.groupName, null, 0L, this.inviteList, this.inviteUsers, this.noInfoList, this.callback);
    }
}
