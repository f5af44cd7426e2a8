/*
 * Fetches the current profile of targetId for selfId and passes it to onInfo; any failure calls
 * onError instead.
 */
package com.meltara.zh.sdk.im.protocol.friend;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 刷新好友
 */

public abstract class RefreshFriendBroker extends ZHBroker {
    private long selfId;
    private long targetId;

    protected RefreshFriendBroker(long selfId, long targetId) {
        this.selfId = selfId;
        this.targetId = targetId;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 98);
        // Header 13 value 19 sets this lookup apart from the other friend requests.
        request.addHeader(new CinHeader((byte) 13, (byte) 19));
        request.addHeader(new CinHeader((byte) 1, selfId));
        request.addHeader(new CinHeader((byte) 2, targetId));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        // The id comes from targetId, not the response. Missing strings become "", missing numbers
        // 0, and the int fields keep the low 32 bits of each 64-bit header.
        ZHUser user = new ZHUser();
        user.setId(targetId);
        user.setName(response.getStringHeader((byte) 17,""));
        user.setNickName(response.getStringHeader((byte) 18,""));
        user.setRemark(response.getStringHeader((byte) 19,""));
        user.setMsgSet((int)response.getInt64Header((byte) 20,0));
        user.setVersion((int)response.getInt64Header((byte) 21,0));
        user.setRelation(UserRelation.typeOfVal((int)response.getInt64Header((byte) 22,0)));
        user.setRealName(response.getStringHeader((byte) 27,""));
        user.setAvatarId(response.getStringHeader((byte) 70,""));
        user.setAvatarUrl(response.getStringHeader((byte) 120,""));
        user.setOpenId(response.getStringHeader((byte) 65,""));
        user.setDetailUrl(response.getStringHeader((byte) 103,""));
        onInfo(user);
    }

    @Override
    public void onRespNotOk(byte status, CinResponse response) {
        // No response code is special here, unlike the add and agree brokers, which accept -112; a
        // null response also ends in onError.
        onError();
    }

    /**
     * 刷新好友成功
     *
     * @param user 对方用户信息
     */
    protected abstract void onInfo(ZHUser user);

    /**
     * 刷新好友失败
     */
    protected abstract void onError();
}
