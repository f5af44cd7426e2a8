/*
 * Handles the server reply to a request that turns group do-not-disturb on or off. On success it
 * writes the new setting to the local group store, then reloads the group and publishes it on the
 * GodsEye bus before reporting success. A failed server request and a failed local write both
 * report 203029.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHGroup;
import com.meltara.zh.sdk.im.protocol.group.DNDBroker;

import org.meltara.zhaohu.godseye.GodsEye;

/**
 * 设置/取消群消息免打扰
 */
class DNDReq extends DNDBroker {

    /**
     * Receives null on success.
     */
    ResultCallback<Void> callback;

    /**
     * 设置/取消群消息免打扰
     *
     * @param groupId  群ID
     * @param dndState 免打扰设置
     */
    DNDReq(long groupId, int dndState, ResultCallback<Void> callback) {
        super(groupId, dndState);
        this.callback = callback;
    }

    @Override
    public void onUpdateGroupSetFailed() {
        this.callback.onFailed(203029, "设置群消息失败");
    }

    @Override
    public void onUpdateGroupSetOk() {
        // Success is reported only after the local write succeeds. If reloading the group then
        // fails, success is still reported but no group is published.
        if (ZHClientBlack.service(GroupService.class)
                .updateMsgSetType(groupId, type).isSuc()) {
            ZHResult<ZHGroup> r = ZHClientBlack
                    .service(GroupService.class).queryGroupById(groupId);
            if (r.isSuc()) {
                final ZHGroup group = r.result();
                GodsEye.global().publish(GodsEye.possessOn(group));
            }
            callback.onSuccess(null);
        } else {
            // The server accepted the change but the local write failed. This is logged, and the
            // caller gets the same code as a server failure, so the two cases look alike to it.
            final String msg = "群消息设置请求成功，DB失败=" + groupId;
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.GROUP_SUBTYPE_DND_SET).
                    content(msg));
            this.callback.onFailed(203029, "设置群消息失败");
        }
    }
}
