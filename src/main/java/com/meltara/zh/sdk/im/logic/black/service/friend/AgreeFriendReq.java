/*
 * Completes accepting a received friend application once the server confirms it. onAgreeOk
 * refreshes the new friend's local profile the same way a sent request does, marks the stored
 * received application as AGREE and READ, and publishes an AGREE event. It reports success to the
 * callback even if local bookkeeping could not find the record. onAgreeFailed reports error
 * 213101.
 */
package com.meltara.zh.sdk.im.logic.black.service.friend;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.friend.model.ApplyDirection;
import com.meltara.zh.sdk.im.api.friend.model.ApplyStatus;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.api.friend.model.ReadStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.FriendService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.friend.event.FriendApplyEvent;
import com.meltara.zh.sdk.im.protocol.friend.AgreeFriendBroker;

import org.meltara.zhaohu.godseye.GodsEye;

public class AgreeFriendReq extends AgreeFriendBroker {

    private ResultCallback<Void> callback;

    protected AgreeFriendReq(long oppoId, long sessionId, ResultCallback<Void> callback) {
        super(oppoId, sessionId);
        this.callback = callback;
    }

    @Override
    protected void onAgreeOk(ZHUser user, long confirmTime) {
        // The profile is read before insertOrReplaceFriendInfo, so the comparison and the merge
        // below use the stored state from before this reply.
        ZHResult<ZHUser> userResult = ZHClientBlack.service(UserService.class)
                .queryZHUserById(user.getId());
        if (!userResult.isSuc() || userResult.result().isNotEqualFriend(user)) {
            ZHClientBlack.service(AvatarService.class)
                    .fireAvatarUpdate(user.getId(), user.getAvatarId(), user.getAvatarUrl());
            ZHClientBlack.service(UserService.class).insertOrReplaceFriendInfo(user);
            if (userResult.isSuc()) {
                GodsEye.global().publish(GodsEye.possessOn(userResult.result().updateByFriend(user)));
            }else {
                GodsEye.global().publish(GodsEye.possessOn(user));
            }
        }
        // The search uses direction RECEIVE because the application being agreed to was sent to
        // this user by user.getId().
        ZHResult<FriendApply> applyResult = ZHClientBlack.service(FriendService.class)
                .queryFriendApply(user.getId(), ApplyDirection.RECEIVE);
        if (applyResult.isSuc()) {
            // A non-positive confirmTime is only logged; the record is still updated, but keeps
            // its previous update time (see the guard below).
            if (confirmTime <= 0) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                        .content("同意好友申请返回的时间戳错误"));
            }
            FriendApply apply = applyResult.result();
            apply.setApplyStatus(ApplyStatus.AGREE);
            apply.setReadStatus(ReadStatus.READ);
            // For example, confirmTime 0 leaves updateTime untouched, while a positive value
            // replaces it.
            if (confirmTime > 0) {
                apply.setUpdateTime(confirmTime);
            }
            ZHClientBlack.service(FriendService.class).updateFriendApply(apply);
            FriendApplyEvent applyEvent = new FriendApplyEvent(IFriendApplyEvent.EventType.AGREE, apply);
            GodsEye.global().publish(GodsEye.possessOn(applyEvent));
        }else {
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.FRIEND)
                    .content("同意好友申请后本地没有找到申请记录"));
        }
        // Success is reported whether or not the local application record was found.
        callback.onSuccess(null);
    }

    @Override
    protected void onAgreeFailed() {
        callback.onFailed(213101, "同意好友申请请求失败");
    }
}
