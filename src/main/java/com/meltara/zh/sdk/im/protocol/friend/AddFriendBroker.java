/*
 * Sends a friend request from selfId to targetId with a remark and an applyFrom value. On success
 * it builds the target's profile and a sent-direction FriendApply for the subclass. Response code
 * -112 is handled exactly like success; every other failure, null response included, calls
 * onAddFailed with no detail. parseResp must run before onAddOk, because it fills the user and
 * friendApply fields the callback receives.
 */
package com.meltara.zh.sdk.im.protocol.friend;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.api.friend.model.ApplyDirection;
import com.meltara.zh.sdk.im.api.friend.model.ApplyStatus;
import com.meltara.zh.sdk.im.api.friend.model.ReadStatus;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.service.api.model.FriendApply;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 添加好友
 */

public abstract class AddFriendBroker extends ZHBroker {

    private long selfId;
    private long targetId;
    private byte applyFrom;
    private String remark;
    private ZHUser user;
    private FriendApply friendApply;

    protected AddFriendBroker(long selfId, long targetId, int applyFrom, String remark) {
        this.selfId = selfId;
        this.targetId = targetId;
        // Narrowed to a byte, so values outside -128..127 wrap: 300 is sent as 44.
        this.applyFrom = (byte) applyFrom;
        this.remark = remark;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 98);
        // Value 20 in header 13 sets this request apart from the other method-98 brokers, which
        // send 17, 19, 21, 22 and 24.
        request.addHeader(new CinHeader((byte) 13, (byte) 20));
        request.addHeader(new CinHeader((byte) 1, selfId));
        request.addHeader(new CinHeader((byte) 2, targetId));
        request.addHeader(new CinHeader((byte) 26, remark));
        request.addHeader(new CinHeader((byte) 28, applyFrom));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        parseResp(response);
        onAddOk(user, friendApply);
    }

    @Override
    public void onRespNotOk(byte status, CinResponse response) {
        if (response == null) {
            onAddFailed();
        } else if (response.isResponseCode((byte) -112)) {
            parseResp(response);
            onAddOk(user, friendApply);
        } else {
            onAddFailed();
        }
    }

    /**
     * Rebuilds both fields on each call. Missing string headers become "" and missing numbers 0.
     * The 64-bit values are cast to int, keeping only their low 32 bits.
     */
    private void parseResp(CinResponse resp) {
        user = new ZHUser();
        user.setId(targetId);
        user.setName(resp.getStringHeader((byte) 17,""));
        user.setNickName(resp.getStringHeader((byte) 18,""));
        user.setRemark(resp.getStringHeader((byte) 19,""));
        user.setMsgSet((int)resp.getInt64Header((byte) 20,0));
        user.setVersion((int)resp.getInt64Header((byte) 21,0));
        user.setRelation(UserRelation.typeOfVal((int)resp.getInt64Header((byte) 22,0)));
        user.setRealName(resp.getStringHeader((byte) 27,""));
        user.setAvatarId(resp.getStringHeader((byte) 70,""));
        user.setAvatarUrl(resp.getStringHeader((byte) 120,""));
        user.setOpenId(resp.getStringHeader((byte) 65,""));
        user.setDetailUrl(resp.getStringHeader((byte) 103,""));

        friendApply = new FriendApply();
        friendApply.setTargetId(targetId);
        friendApply.setDirection(ApplyDirection.SEND);
        // Apply status is AGREE only when header 22 maps to FRIEND; any other relation, or a
        // missing header, leaves it DEFAULT.
        if (user.getRelation() == UserRelation.FRIEND) {
            friendApply.setApplyStatus(ApplyStatus.AGREE);
        } else {
            friendApply.setApplyStatus(ApplyStatus.DEFAULT);
        }
        friendApply.setReadStatus(ReadStatus.READ);
        friendApply.setSummary(remark);
        // Header 25 sets both creation and update time; without it both are 0.
        long timestamp = resp.getInt64Header((byte) 25, 0);
        friendApply.setCreateTime(timestamp);
        friendApply.setUpdateTime(timestamp);
    }

    /**
     * 好友同意/申请成功
     *
     * @param user        对方用户信息
     * @param friendApply 申请信息
     */
    protected abstract void onAddOk(ZHUser user, FriendApply friendApply);

    /**
     * 好友同意/申请失败
     */
    protected abstract void onAddFailed();
}
