/*
 * Lets an invited user join a group. The request (header 13 = 8) carries the group id, the user's
 * own name in header 23, the inviter's id in header 10 and the inviter's name in header 22.
 * Success calls onEnterGroupSuc; failure passes the error message, or null without a response.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 被邀请人进群
 *
 *
 */
public abstract class JoinGroupBroker extends ZHBroker {

    protected long groupId;
    protected String inviteName;
    private long inviteId;
    private String selfName;

    /**
     * @param groupId groupId
     * @param name    本用户的username，非用户名
     */
    protected JoinGroupBroker(long groupId, String name,
                           long inviteId, String inviteName) {
        this.groupId = groupId;
        this.selfName = name;
        this.inviteId = inviteId;
        // A null inviter name becomes "", so header 22 always carries a string.
        this.inviteName = inviteName == null ? "" : inviteName;
    }

    @Override
    public CinRequest createRequest() {
        // 群更新，protocal_type=0x10
        CinRequest msg = new CinRequest((byte) 16);
        msg.addHeader(new CinHeader((byte) 13, 8L));
        msg.addHeader(new CinHeader((byte) 2, groupId));
        msg.addHeader(new CinHeader((byte) 23, selfName));
        msg.addHeader(new CinHeader((byte) 10, inviteId));
        msg.addHeader(new CinHeader((byte) 22, inviteName));
        return msg;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        onEnterGroupSuc();
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse response) {
        // With no response at all, the failure callback gets null.
        String msg = response != null ? response.getErrMsg() : null;
        onEnterGroupFail(msg);
    }

    protected abstract void onEnterGroupSuc();
    protected abstract void onEnterGroupFail(String errorMsg);
}
