/*
 * Finishes group creation once user info for the invitees has been looked up. Each user whose info
 * came back is added to the invite lists and removed from the no-info list, and then
 * GroupManagerImpl.doCreateGroup runs. If the lookup fails, creation is aborted only when every
 * member is still in the no-info list. Otherwise it goes on with the lists as they stand. The
 * lists are shared with the caller and changed in place, so they must be mutable.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.user.UserInfoReqResult;

import java.util.List;

class CreateGroupUserInfoCallback implements ResultCallback<UserInfoReqResult> {
    final GroupManagerImpl manager;
    /**
     * Holds the openIds of members with no user info; entries are removed by openId as info
     * arrives.
     */
    final List noInfoList;
    final List memList;
    final ResultCallback callback;
    final BusinessLog businessLog;
    final ZHUser self;
    final String groupName;
    final List inviteList;
    final List inviteUsers;

    CreateGroupUserInfoCallback(GroupManagerImpl manager, List noInfoList, List memList, ResultCallback callback, BusinessLog businessLog, ZHUser self, String groupName, List inviteList, List inviteUsers) {
        this.manager = manager;
        this.noInfoList = noInfoList;
        this.memList = memList;
        this.callback = callback;
        this.businessLog = businessLog;
        this.self = self;
        this.groupName = groupName;
        this.inviteList = inviteList;
        this.inviteUsers = inviteUsers;
    }

    @Override
    public void onFailed(int code, String desc) {
        // Equal sizes mean no member has info. For example, with 3 members all lacking info the
        // creation fails with code 203002, while with 1 of 3 lacking info creation continues.
        if (noInfoList.size() == memList.size()) {//所有人没有信息无法创建群
            if (null != callback) {
                callback.onFailed(203002, "建群失败");
            }
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("07").result("0").err("建群失败").write();
        } else {
            // The lookup's own code and description are dropped here. Creation continues with the
            // unchanged lists, using the same null and 0 arguments as the success path.
            manager.doCreateGroup(self, groupName, null, 0, inviteList, inviteUsers, noInfoList, callback);
        }
    }

    @Override
    public void onSuccess(UserInfoReqResult result) {
        for (ZHUser u : result.getUsers()) {
            inviteList.add(u.getOpenId());
            inviteUsers.add(u);
            //获取到信息的人从无信息集合中移除
            noInfoList.remove(u.getOpenId());
        }

        // Runs once, after every returned user has been moved onto the invite lists, so
        // doCreateGroup sees the final lists.
        manager.doCreateGroup(self, groupName, null, 0, inviteList, inviteUsers, noInfoList, callback);
    }
}
