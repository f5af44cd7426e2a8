/*
 * Handles a fetched group announcement. It loads the local group, writes the announcement only if
 * it differs, then publishes the group and returns it. A failure to load the group is logged and
 * reported as 205095, the same code as a server failure; only the server failure's message
 * includes the server text.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.group.model.IGroup;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.protocol.group.GetNoticeBroker;

import org.meltara.zhaohu.godseye.GodsEye;

public class GetNoticeReq extends GetNoticeBroker {

    private ResultCallback<IGroup> callback;

    public GetNoticeReq(long groupId, long userId, ResultCallback<IGroup> callback) {
        super(groupId, userId);
        this.callback = callback;
    }

    @Override
    protected void onGetGroupAnnouncementFailed(String errMsg) {
        // The server text follows the fixed prefix.
        this.callback.onFailed(205095, "获取群公告失败:" + errMsg);
    }

    @Override
    protected void onGetGroupAnnouncementOk(String announcement) {
        GroupService groupService = ZHClientBlack.service(GroupService.class);
        ZHResult<ZHGroup> result = groupService.queryGroupById(groupId);
        if (result.isSuc()) {
            // 更新群公告信息
            ZHGroup zhGroup = result.result();
            // Avoids a database write when the announcement is unchanged. The group is published
            // and returned in both cases.
            if (!zhGroup.getAnnouncement().equals(announcement)) {
                zhGroup.setAnnouncement(announcement);
                groupService.updateZHGroup(zhGroup);
            }
            GodsEye.global().publish(GodsEye.possessOn(zhGroup));
            this.callback.onSuccess(zhGroup);
        } else {
            final String msg = "获取群公告失败 db异常，groupId:" + groupId;
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_ANNOUNCEMENT_GET).
                    content(msg));
            this.callback.onFailed(205095, "获取群公告失败");
        }
    }
}
