/*
 * Handles the server's reply to an outgoing friend request made through the broker base class. On
 * success, onAddOk compares the returned profile with the local copy and writes it only when it is
 * missing or differs. It then upserts the application record and publishes events on the global
 * GodsEye bus. Finally it answers the stored callback, using the application status to choose
 * success or error 213031. On failure, onAddFailed reports error 213032.
 */
package com.meltara.zh.sdk.im.logic.black.service.friend;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.friend.model.ApplyStatus;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.FriendService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.friend.event.FriendApplyEvent;
import com.meltara.zh.sdk.im.protocol.friend.AddFriendBroker;

import org.meltara.zhaohu.godseye.GodsEye;

public class AddFriendReq extends AddFriendBroker{

    /**
     * Supplied at construction; both handlers finish by calling it, and onAddOk calls exactly one
     * of onSuccess or onFailed.
     */
    private ResultCallback<Void> callback;

    protected AddFriendReq(long selfId, long targetId, int source, String recommend,
                           ResultCallback<Void> callback) {
        super(selfId, targetId, source, recommend);
        this.callback = callback;
    }

    @Override
    protected void onAddOk(ZHUser user, FriendApply apply) {
        // This lookup must run before insertOrReplaceFriendInfo below, so it reflects the state
        // before the reply; otherwise newFriend could never see a non-friend local record.
        ZHResult<ZHUser> queryResult = ZHClientBlack.service(UserService.class).queryZHUserById(user.getId());
        // newFriend is true only when the server says FRIEND and the user was not a local friend.
        // For example, local relation STRANGER gives true, a failed lookup gives true, and local
        // relation FRIEND gives false.
        boolean newFriend = user.getRelation() == UserRelation.FRIEND
                && ((queryResult.isSuc() && queryResult.result().getRelation()!=UserRelation.FRIEND)
                || !queryResult.isSuc());
        // When the local copy exists and isNotEqualFriend reports no difference, no avatar update,
        // store write or user event happens.
        if (!queryResult.isSuc() || queryResult.result().isNotEqualFriend(user)) {
            ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(user.getId(), user.getAvatarId(), user.getAvatarUrl());
            ZHClientBlack.service(UserService.class).insertOrReplaceFriendInfo(user);
            if (queryResult.isSuc()) {
                // An existing record is merged with updateByFriend and that merged object is
                // published; a first-time user is published as received.
                GodsEye.global().publish(GodsEye.possessOn(queryResult.result().updateByFriend(user)));
            }else {
                GodsEye.global().publish(GodsEye.possessOn(user));
            }
        }
        // The application is upserted by the key (target id, direction): it is updated if one is
        // stored, otherwise inserted.
        ZHResult<FriendApply> applyResult = ZHClientBlack.service(FriendService.class)
                .queryFriendApply(apply.targetId(), apply.direction());
        if (applyResult.isSuc()) {
            ZHClientBlack.service(FriendService.class).updateFriendApply(apply);
        }else {
            ZHClientBlack.service(FriendService.class).insertFriendApply(apply);
        }
        // AGREE means the two are already friends. The AGREE event fires only on a relation
        // change, and the caller always gets failure 213031 even though the records were saved.
        if (apply.applyStatus() == ApplyStatus.AGREE) {
            if (newFriend) {
                FriendApplyEvent applyEvent = new FriendApplyEvent(IFriendApplyEvent.EventType.AGREE, apply);
                GodsEye.global().publish(GodsEye.possessOn(applyEvent));
            }
            callback.onFailed(213031, "已经是好友，无需添加");
        }else {
            // Any other status is treated as a newly sent application: a NEW event is published
            // and the request counts as successful.
            FriendApplyEvent applyEvent = new FriendApplyEvent(IFriendApplyEvent.EventType.NEW, apply);
            GodsEye.global().publish(GodsEye.possessOn(applyEvent));
            callback.onSuccess(null);
        }
    }

    @Override
    protected void onAddFailed() {
        callback.onFailed(213032, "发送好友申请请求失败");
    }
}
