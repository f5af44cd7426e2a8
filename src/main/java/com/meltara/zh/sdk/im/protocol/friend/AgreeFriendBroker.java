/*
 * Accepts a friend request from targetId and gives the subclass the target's profile and the agree
 * time. Response code -112 is treated as success and parsed the same way; a null response or any
 * other code calls onAgreeFailed. parseResp stores its results in fields that the callback then
 * reads, so it runs first.
 */
package com.meltara.zh.sdk.im.protocol.friend;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.api.user.model.UserRelation;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 同意好友
 */

public abstract class AgreeFriendBroker extends ZHBroker {

    /**
     * Sent in header 23 as a byte.
     */
    private static final byte STATE_AGREE = 1;
    private long selfId;
    private long targetId;
    private ZHUser user;
    private long agreeTime;

    protected AgreeFriendBroker(long selfId, long targetId) {
        this.selfId = selfId;
        this.targetId = targetId;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 98);
        // Header 13 value 21 separates this from the add (20) and remove (22) requests.
        request.addHeader(new CinHeader((byte) 13, (byte) 21));
        request.addHeader(new CinHeader((byte) 1, selfId));
        request.addHeader(new CinHeader((byte) 2, targetId));
        request.addHeader(new CinHeader((byte) 23, STATE_AGREE));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        parseResp(response);
        onAgreeOk(user,agreeTime);
    }

    @Override
    public void onRespNotOk(byte status, CinResponse response) {
        if (response == null) {
            onAgreeFailed();
        } else if (response.isResponseCode((byte) -112)) {
            parseResp(response);
            onAgreeOk(user,agreeTime);
        } else {
            onAgreeFailed();
        }
    }

    /**
     * Profile mapping matches AddFriendBroker: "" for missing strings, 0 for missing numbers, and
     * the low 32 bits for int fields.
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

        // 0 when header 25 is absent.
        agreeTime = resp.getInt64Header((byte) 25, 0);
    }

    /**
     * 同意成功
     *
     * @param user 对方用户信息
     * @param agreeTime 同意时间
     */
    protected abstract void onAgreeOk(ZHUser user,long agreeTime);

    /**
     * 同意失败
     */
    protected abstract void onAgreeFailed();
}
