/*
 * Applies a confirmed message-setting change for one friend to the local store, publishes the
 * updated user and then reports success. Failures are split into not-a-friend (213131) and other
 * errors (213132).
 */
package com.meltara.zh.sdk.im.logic.black.service.friend;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.friend.SetDndBroker;

import org.meltara.zhaohu.godseye.GodsEye;

public class SetDndReq extends SetDndBroker {
    private ResultCallback<Void> callback;

    protected SetDndReq(long selfId, long friendId, int msgSet, ResultCallback<Void> callback) {
        super(selfId, friendId, msgSet);
        this.callback = callback;
    }

    @Override
    protected void onSetOk() {
        ZHResult<ZHUser> zhUserZHResult = ZHClientBlack.service(UserService.class).queryZHUserById(targetId);
        // The store is written and the user published only when a local record exists and its
        // setting differs from msgSet. Equal values skip straight to success.
        if (zhUserZHResult.isSuc() && zhUserZHResult.result().getMsgSet() != msgSet) {
            ZHClientBlack.service(UserService.class).updateMsgSet(targetId, msgSet);
            ZHUser zhUser = zhUserZHResult.result();
            zhUser.setMsgSet(msgSet);
            GodsEye.global().publish(GodsEye.possessOn(zhUser));
        }
        callback.onSuccess(null);
    }

    @Override
    protected void onSetFailed(boolean isNotFriend) {
        // The broker's flag separates a rejection because the target is not a friend from other
        // failures.
        if (isNotFriend) {
            callback.onFailed(213131, "非好友无法设置免打扰");
        } else {
            callback.onFailed(213132, "更新好友消息设置请求失败");
        }
    }
}
