/*
 * Handles the server reply to a single-friend refresh by comparing the returned user with the
 * local record. When they differ, or no local record can be read, it fires an avatar update, saves
 * the user and publishes the entity. If the server says the user is a friend, pending applies to
 * them are marked agreed and an AGREE event is published for each. The callback gets the server
 * user on success, or error 213021 on failure.
 */
package com.meltara.zh.sdk.im.logic.black.service.friend;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.friend.model.ApplyStatus;
import com.meltara.zh.sdk.im.api.friend.model.FriendQueryParam;
import com.meltara.zh.sdk.im.api.friend.model.IFriendApplyEvent;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.FriendService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.friend.event.FriendApplyEvent;
import com.meltara.zh.sdk.im.protocol.friend.RefreshFriendBroker;

import java.util.List;

import org.meltara.zhaohu.godseye.GodsEye;

public class RefreshFriendReq extends RefreshFriendBroker {
    private ResultCallback<ZHUser> callback;

    /**
     * The target ids go to the broker superclass, and only the callback is kept here.
     */
    protected RefreshFriendReq(long selfId, long friendId, ResultCallback<ZHUser> callback) {
        super(selfId, friendId);
        this.callback = callback;
    }

    @Override
    protected void onInfo(ZHUser user) {
        ZHResult<ZHUser> userZHResult = ZHClientBlack.service(UserService.class).queryZHUserById(user.getId());

        // A failed local lookup counts as a difference, so the server copy is always written in
        // that case.
        if (!userZHResult.isSuc() || userZHResult.result().isNotEqualFriend(user)) {
            // 1、广播头像更新
            ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(user.getId(), user.getAvatarId(), user.getAvatarUrl());
            // 2、保存数据库
            ZHClientBlack.service(UserService.class).insertOrReplaceFriendInfo(user);
            // 3、实体发布
            if (userZHResult.isSuc()) {
                // With a local record, the merged result of updateByFriend is published. Otherwise
                // the server user is published as is.
                GodsEye.global().publish(GodsEye.possessOn(userZHResult.result().updateByFriend(user)));
            } else {
                GodsEye.global().publish(GodsEye.possessOn(user));
            }
        }

        // 已是好友时，将关联的待处理申请置为同意
        if (user.getRelation() == UserRelation.FRIEND) {
            FriendQueryParam friendQueryParam = new FriendQueryParam();
            friendQueryParam.targetId = user.getId();
            friendQueryParam.applyStatus = ApplyStatus.DEFAULT;
            // Only applies toward this user that are still in the default status are fetched, and
            // nothing is changed when none come back.
            ZHResult<List<FriendApply>> result = ZHClientBlack.service(FriendService.class).queryFriendApplyList(friendQueryParam, 0, 2);
            if (result.isSuc() && !result.result().isEmpty()) {
                ZHClientBlack.service(FriendService.class).updateFriendApplyAgree(user.getId());
                for (FriendApply friendApply : result.result()) {
                    friendApply.setApplyStatus(ApplyStatus.AGREE);
                    FriendApplyEvent friendApplyEvent = new FriendApplyEvent(IFriendApplyEvent.EventType.AGREE, friendApply);
                    GodsEye.global().publish(GodsEye.possessOn(friendApplyEvent));
                }
            }
        }

        // Success is reported with the server user, not the merged local one, after all local
        // writes and events.
        callback.onSuccess(user);
    }

    @Override
    protected void onError() {
        callback.onFailed(213021, "刷新好友详情请求失败");
    }
}
