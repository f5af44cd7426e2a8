/*
 * Paged form of the member fetch. After the group's data loads, a one-member group yields an empty
 * list at once. Otherwise one page of member ids, chosen by size and index, is read from local
 * storage and handed to GroupManagerImpl.getUserInfoFromDB, which completes the caller's callback.
 * Failures end with code 203015 and a business log entry; a failed local query also goes to the
 * error log.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;

import java.util.ArrayList;
import java.util.List;

class GroupMemberPageCallback implements ResultCallback<ZHGroup> {
    final GroupManagerImpl manager;
    final BusinessLog businessLog;
    final long groupId;
    final int size;
    final ResultCallback callback;
    /**
     * Page position passed with size to queryLocalGroupMemberIdsPage; it is not written to the
     * logs.
     */
    final int index;

    GroupMemberPageCallback(GroupManagerImpl manager, BusinessLog businessLog, long groupId, int size, ResultCallback callback, int index) {
        this.manager = manager;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.size = size;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public void onFailed(int code, String desc) {
        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("0").err("获取群成员失败").write();
        callback.onFailed(203015, "获取群成员失败");
    }

    @Override
    public void onSuccess(ZHGroup data) {
        // A single-member group short-circuits before any page is read, so index has no effect
        // there.
        if (data.getMemberCount() == 1) {
            callback.onSuccess(new ArrayList());
            return;
        }
        Result groupMemberIds = ZHClientWhite.service(GroupService.class).queryLocalGroupMemberIdsPage(groupId, size, index);
        if (groupMemberIds.isSuc()) {
            // The user-info lookup starts before the success entry is logged, so the entry means
            // ids were found, not that info was resolved.
            manager.getUserInfoFromDB((List) groupMemberIds.result(), callback);
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("1").write();
        } else {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("06").target(groupId + "").params(size + "").result("0").err("获取群成员失败").write();
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_FETCH_GROUP_MEMBERS).content("获取群成员失败 groupId:" + groupId + ",size：" + size));
            callback.onFailed(203015, "获取群成员失败");
        }
    }
}
