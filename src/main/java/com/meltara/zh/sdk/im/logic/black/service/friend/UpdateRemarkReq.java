/*
 * Applies a confirmed remark change for one friend to the local record and publishes the updated
 * user. Once the server accepts, the callback always succeeds, and a failure reports 213121.
 */
package com.meltara.zh.sdk.im.logic.black.service.friend;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.friend.UpdateRemarkBroker;

import java.util.Objects;

import org.meltara.zhaohu.godseye.GodsEye;

public class UpdateRemarkReq extends UpdateRemarkBroker {
    private ResultCallback<Void> callback;

    protected UpdateRemarkReq(long selfId, long friendId, String remark, ResultCallback<Void> callback) {
        super(selfId, friendId, remark);
        this.callback = callback;
    }

    @Override
    protected void onUpdateOk() {
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(UserService.class).queryZHUserById(targetId);
        // Objects.equals tolerates null on either side, so a null remark against a null stored
        // remark counts as unchanged and skips the write.
        if (zhUserZHResult.isSuc() && !Objects.equals(remark, zhUserZHResult.result().getRemark())) {
            ZHClientBlack.service(UserService.class).updateRemark(targetId, remark);
            ZHUser zhUser = zhUserZHResult.result();
            zhUser.setRemark(remark);
            GodsEye.global().publish(GodsEye.possessOn(zhUser));
        }

        // Success is reported even when no local record was found.
        callback.onSuccess(null);
    }

    @Override
    protected void onUpdateFailed() {
        callback.onFailed(213121, "更新好友备注请求失败");
    }
}
