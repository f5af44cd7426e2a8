/*
 * Handles the reply to a group portrait update. On success it fires an avatar update with the new
 * portrait id and notifies the caller. On failure it forwards the server message with code 203098.
 */
package com.meltara.zh.sdk.im.logic.black.service.group;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.protocol.group.GroupPortraitUpdateBroker;

/**
 * 头像更新
 */


class GroupPortraitUpdateReq extends GroupPortraitUpdateBroker {

    /**
     * Receives null on success. The success path allows this to be null.
     */
    private ResultCallback<Void> callback;
    /**
     * 头像更新
     *
     * @param selfId       发送者ID
     * @param portraitID   头像ID
     * @param portraitSize 头像大小
     * @param groupId      群聊ID
     */
    GroupPortraitUpdateReq(long selfId, String portraitID, long portraitSize,
                                    long groupId, ResultCallback<Void> callback) {
        super(selfId, portraitID, portraitSize, groupId);
        this.callback = callback;
    }

    @Override
    public void onGroupUpdateOK(long groupId) {
        // portraitID is the inherited value passed in through the constructor.
        ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(groupId, portraitID, null);
        if (callback != null){
            callback.onSuccess(null);
        }
    }

    @Override
    public void onGroupUpdateFailed(String msg) {
        this.callback.onFailed(203098 ,msg);
    }
}
