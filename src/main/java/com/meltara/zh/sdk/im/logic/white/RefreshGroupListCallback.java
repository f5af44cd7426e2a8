/*
 * Handles the count returned by a group list refresh. A zero count gives an empty list at once.
 * Otherwise the list is read from local storage by type, starting group id and count, and passed
 * to the caller. Each outcome writes one business log entry with the same three parameters. A
 * failed refresh and a failed local read both report code 203013, with different messages. The
 * callback is called without a null check.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;

import java.util.ArrayList;
import java.util.List;

class RefreshGroupListCallback implements ResultCallback<Integer> {

    final GroupManagerImpl manager;
    final BusinessLog businessLog;
    final long groupId;
    final int groupType;
    final int count;
    final ResultCallback callback;

    RefreshGroupListCallback(GroupManagerImpl manager, BusinessLog businessLog, long groupId, int groupType, int count, ResultCallback callback) {
        this.manager = manager;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.groupType = groupType;
        this.count = count;
        this.callback = callback;
    }

    @Override
    public void onFailed(int code, String desc) {
        businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("0").err("刷新群组列表失败").write();

        callback.onFailed(203013, "刷新群组列表失败");
    }

    @Override
    public void onSuccess(Integer integer) {
        // The integer is unboxed for the comparison. Zero skips the local read and still logs
        // success.
        if (integer == 0) {//无群时直接返回空列表
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("1").write();
            callback.onSuccess(new ArrayList<>());
            return;
        }
        // The refresh result is used only as a count; the list itself always comes from local
        // storage.
        Result result = ZHClientWhite.service(GroupService.class).queryLocalGroupListByType(groupType, groupId, count);
        if (result.isSuc()) {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("1").write();
            callback.onSuccess((List) result.result());
        } else {
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("01").params(groupId + "", groupType + "", count + "").result("0").err("刷新群列表成功后，获取本地群列表失败").write();
            // The message says the refresh succeeded but the local read failed, which tells this
            // case apart from onFailed.
            callback.onFailed(203013, "刷新群列表成功后，获取本地群列表失败");
        }
    }
}
