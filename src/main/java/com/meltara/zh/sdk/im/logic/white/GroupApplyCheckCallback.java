/*
 * Approves group applications one at a time. This single instance is passed to
 * GroupService.checkApply for each entry, and each completion advances count and issues the next
 * request, so the requests run strictly in sequence. Failed entries collect in failedList. After
 * the last entry, the caller gets that list through onSuccess unless every entry failed. The first
 * checkApply call must be for index 0, because count starts at 0 and marks the entry awaiting a
 * result. firstApply only supplies the log parameters.
 */
package com.meltara.zh.sdk.im.logic.white;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.BusinessEvent;
import com.meltara.zh.sdk.frame.utils.BusinessLog;
import com.meltara.zh.sdk.im.api.group.model.IGroupApply;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroupApply;

import java.util.List;

/**
 * 依次审批群申请，失败的申请收集到 failedList 中
 */
class GroupApplyCheckCallback implements ResultCallback<Void> {
    final GroupManagerImpl manager;
    final List failedList;
    final List groupApplyList;
    final BusinessLog businessLog;
    final long groupId;
    final IGroupApply firstApply;
    final ResultCallback callback;

    /**
     * Index of the application whose result is pending; after the increment it equals the number
     * of completed entries.
     */
    int count;

    GroupApplyCheckCallback(GroupManagerImpl manager, List failedList, List groupApplyList, BusinessLog businessLog, long groupId, IGroupApply firstApply, ResultCallback callback) {
        this.manager = manager;
        this.failedList = failedList;
        this.groupApplyList = groupApplyList;
        this.businessLog = businessLog;
        this.groupId = groupId;
        this.firstApply = firstApply;
        this.callback = callback;
        this.count = 0;
    }

    @Override
    public void onFailed(int code, String desc) {

        // Records the entry that just failed before advancing, while count still points to it.
        failedList.add(groupApplyList.get(count));
        count++;
        if (count == groupApplyList.size()) {
            // For example, with 3 applications and 1 failure, the caller gets onSuccess with a
            // one-item failedList; with 3 failures, it gets code 203038.
            if (failedList.size() < groupApplyList.size()) {
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("19").target(groupId + "").params(firstApply.getInviteId() + "", firstApply.getInviteName(), firstApply.getSourceId() + "", firstApply.getSourceName()).result("1").write();
                if (null != callback) {
                    callback.onSuccess(failedList);
                }
            } else {
                businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("19").target(groupId + "").params(firstApply.getInviteId() + "", firstApply.getInviteName(), firstApply.getSourceId() + "", firstApply.getSourceName()).result("0").err("群主审批全部失败").write();
                if (null != callback) {
                    callback.onFailed(203038, "群主审批全部失败");
                }
            }
        }

        // After the last entry count equals the size, so nothing more is sent. Otherwise the chain
        // carries on past a failure.
        if (count < groupApplyList.size()) {
            IGroupApply groupApply = (IGroupApply) groupApplyList.get(count);
            if (groupApply != null) {
                GroupService groupService = ZHClientWhite.service(GroupService.class);
                groupService.checkApply(groupId, (ZHGroupApply) groupApply, this);
            }
        }
    }

    @Override
    public void onSuccess(Void data) {
        count++;
        if (count < groupApplyList.size()) {
            IGroupApply groupApply = (IGroupApply) groupApplyList.get(count);
            if (groupApply != null) {
                GroupService groupService = ZHClientWhite.service(GroupService.class);
                groupService.checkApply(groupId, (ZHGroupApply) groupApply, this);
            }
        } else {
            // Reached only when the last entry succeeded, so the log says "1" even if earlier
            // entries failed; failedList still lists them.
            businessLog.eventId(BusinessEvent.GROUP_MANAGE).subType("19").target(groupId + "").params(firstApply.getInviteId() + "", firstApply.getInviteName(), firstApply.getSourceId() + "", firstApply.getSourceName()).result("1").write();

            if (null != callback) {
                callback.onSuccess(failedList);
            }
        }
    }
}
