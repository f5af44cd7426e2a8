/*
 * Applies a confirmed friend removal locally by setting the stored relation to the target to
 * DELETE and publishing the updated user, then the callback succeeds. A server failure reports
 * error 213111.
 */
package com.meltara.zh.sdk.im.logic.black.service.friend;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.friend.RemoveFriendBroker;

import org.meltara.zhaohu.godseye.GodsEye;

public class RemoveFriendReq extends RemoveFriendBroker {
    private ResultCallback<Void> callback;

    RemoveFriendReq(long selfId, long friendId, ResultCallback<Void> callback) {
        super(selfId, friendId);
        this.callback = callback;
    }

    @Override
    protected void onRemoveOk() {
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(UserService.class).queryZHUserById(targetId);
        // With no local record, or one already marked DELETE, nothing is written or published, yet
        // the call still succeeds.
        if (zhUserZHResult.isSuc() && zhUserZHResult.result().getRelation() != UserRelation.DELETE) {
            ZHClientBlack.service(UserService.class).updateRelation(targetId, UserRelation.DELETE);
            ZHUser zhUser = zhUserZHResult.result();
            // The in-memory copy is updated to match the store before it is published.
            zhUser.setRelation(UserRelation.DELETE);
            GodsEye.global().publish(GodsEye.possessOn(zhUser));
        }
        callback.onSuccess(null);
    }

    @Override
    protected void onRemoveFailed() {
        callback.onFailed(213111, "删除好友请求失败");
    }
}
