/*
 * Syncs the friend list from the server page by page and reconciles each returned user with the
 * local store. start() asks for the first page, and each page arrives in onFriendListOk. That
 * method compares the page's users with local records, saves and publishes the changed ones, and
 * marks pending applies as agreed for confirmed friends. It then either requests the next page at
 * the advanced offset or reports success. The index field carries the offset between pages, so one
 * instance serves a single sync run.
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
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.logic.black.service.friend.event.FriendApplyEvent;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.friend.GetFriendListBroker;

import java.util.List;
import java.util.Map;

import org.meltara.zhaohu.godseye.GodsEye;

public class GetFriendListReq extends GetFriendListBroker {
    /**
     * Number of users requested per page, used for the first request and every follow-up page.
     */
    private static final int PAGE_SIZE = 100;

    private long selfId;
    /**
     * Offset of the next page, advanced by the size of each page processed. For example, after two
     * full pages of 100 it is 200.
     */
    private int index = 0;
    private ResultCallback<Void> callback;

    public GetFriendListReq(long selfId, ResultCallback<Void> callback) {
        this.selfId = selfId;
        this.callback = callback;
    }

    public void start() {
        sendRequest(new FriendListBroker(selfId, 0, PAGE_SIZE));
    }

    private void sendRequest(ZHBroker broker) {
        ZHClientBlack.service(SystemService.class).sendRequest(broker);
    }

    @Override
    protected void onFriendListOk(boolean isEnd, Map<Long, ZHUser> map) {
        // An empty or null page ends the sync as a success even when the server has not flagged
        // the end, so paging stops there.
        if (map == null || map.isEmpty()) {
            callback.onSuccess(null);
            return;
        }

        // Local records for the whole page are fetched in one batch. If that lookup fails, every
        // user on the page is treated as absent locally and rewritten.
        ZHResult<Map<Long, ZHUser>> zhResult = ZHClientBlack.service(UserService.class).queryByUserIds(map.keySet());

        for (ZHUser serverUser : map.values()) {
            ZHUser localUser;
            if (zhResult.isSuc()) {
                localUser = zhResult.result().get(serverUser.getId());
            } else {
                localUser = null;
            }

            // 对比本地信息和云端信息差异
            if (localUser == null || localUser.isNotEqualFriend(serverUser)) {
                // 1、广播头像更新
                ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(serverUser.getId(), serverUser.getAvatarId(), serverUser.getAvatarUrl());
                // 2、保存数据库
                ZHClientBlack.service(UserService.class).insertOrReplaceFriendInfo(serverUser);
                // 3、实体发布
                if (localUser == null) {
                    GodsEye.global().publish(GodsEye.possessOn(serverUser));
                } else {
                    // The published entity is the result of merging server fields into the local
                    // record, not the raw server user.
                    GodsEye.global().publish(GodsEye.possessOn(localUser.updateByFriend(serverUser)));
                }
            }

            // 已是好友时，将关联的待处理申请置为同意
            if (serverUser.getRelation() == UserRelation.FRIEND) {
                FriendQueryParam friendQueryParam = new FriendQueryParam();
                friendQueryParam.targetId = serverUser.getId();
                friendQueryParam.applyStatus = ApplyStatus.DEFAULT;
                // Looks up applies to this user that are still in the default status. They are
                // agreed in the store and announced only when some exist.
                ZHResult<List<FriendApply>> result = ZHClientBlack.service(FriendService.class).queryFriendApplyList(friendQueryParam, 0, 2);
                if (result.isSuc() && !result.result().isEmpty()) {
                    ZHClientBlack.service(FriendService.class).updateFriendApplyAgree(serverUser.getId());
                    for (FriendApply friendApply : result.result()) {
                        // Each fetched copy is set to AGREE so the published event carries the new
                        // status.
                        friendApply.setApplyStatus(ApplyStatus.AGREE);
                        FriendApplyEvent friendApplyEvent = new FriendApplyEvent(IFriendApplyEvent.EventType.AGREE, friendApply);
                        GodsEye.global().publish(GodsEye.possessOn(friendApplyEvent));
                    }
                }
            }
        }

        // 已到最后一页则结束，否则继续翻页
        if (isEnd) {
            callback.onSuccess(null);
        } else {
            // The offset grows by the number of users actually received, so a first page of 100
            // moves the next request to offset 100.
            index += map.size();
            FriendListBroker friendListBroker = new FriendListBroker(selfId, index, PAGE_SIZE);
            sendRequest(friendListBroker);
        }
    }

    @Override
    protected void onFriendListFailed() {
        callback.onFailed(213071, "同步好友列表失败");
    }
}
