/*
 * Finishes publishing a group announcement once the server confirms it. The stored group gets the
 * new announcement text and the updated group is published. If the text is non-empty, a notice
 * event tied to the server's totalId is also posted. A server failure and a failed local lookup
 * both report code 205095.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.Result;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.message.constant.NotifyTypeDef;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.logic.black.service.group.event.InnerNotifyEvent;
import com.meltara.zh.sdk.im.protocol.group.PublishNoticeBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 发布群公告
 */

public class PublishNoticeReq extends PublishNoticeBroker {
    private ResultCallback<Void> callback;
    public PublishNoticeReq(long groupId, long accountId, String content, ResultCallback<Void> callback) {
        super(groupId, accountId, content);
        this.callback = callback;
    }

    @Override
    protected void onPublishFailed(String errorMessage) {
        callback.onFailed(205095, "发布群公告失败");
    }

    @Override
    protected void onPublishOk(long totalId) {
        GroupService service = ZHClientBlack.service(GroupService.class);
        // The local group row must exist; if this lookup fails, the change the server accepted is
        // not applied locally and the caller sees a failure.
        Result result = service.queryGroupById(groupId);
        if (result.isSuc()) {
            ZHGroup group = (ZHGroup) result.result();
            group.setAnnouncement(content);
            service.updateZHGroup(group);
            GodsEye.global().publish(GodsEye.possessOn(group));
            // Empty content still clears the local announcement and publishes the group, but posts
            // no notice event.
            if (!TextUtils.isEmpty(content)){
                InnerNotifyEvent event = new InnerNotifyEvent(groupId,totalId, "群主更新了群公告", NotifyTypeDef.GROUP_NOTICE_CHANGE);
                GodsEye.global().publish(GodsEye.possessOn(event));
            }
            callback.onSuccess(null);
        } else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_ANNOUNCEMENT_PUBLISH).content("发布群公告失败 db异常，groupId:" + groupId));
            callback.onFailed(205095, "发布群公告失败");
        }
    }
}
