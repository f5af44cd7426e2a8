/*
 * Invites users into a group. The request (header 13 = 2) carries the group id, the caller's name
 * in header 23 and the caller-supplied bodies. On success it works out which of inviteUsers
 * succeeded and passes them with the request id from header 21. Failure passes the error message
 * and whether no response arrived.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 邀请进群消息
 *
 *
 */
public abstract class InviteMemberBroker extends ZHBroker {

    protected long groupId;
    /**
     * Attached to the request as given.
     */
    private ArrayList<CinBody> cinBodies;

    // 此次请求 需要邀请进群的人
    private List<ZHUser> inviteUsers;
    private String selfName;

    /**
     * @param groupId     groupId
     * @param userName    本用户的username，非用户名
     * @param inviteUsers 即将被邀请入群的用户 列表
     */
    protected InviteMemberBroker(long groupId, String userName,
                              ArrayList<CinBody> cinBodies, List<ZHUser> inviteUsers) {
        this.groupId = groupId;
        this.selfName = userName;
        this.cinBodies = cinBodies;
        this.inviteUsers = inviteUsers;
    }

    @Override
    public CinRequest createRequest() {
        // 群更新，protocal_type=0x10
        CinRequest msg = new CinRequest((byte) 16);
        msg.addHeader(new CinHeader((byte) 13, 2L));
        msg.addHeader(new CinHeader((byte) 2, groupId));
        msg.addHeader(new CinHeader((byte) 23, selfName));
        msg.addBodys(cinBodies);
        return msg;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        // Passed as the second argument of onInviteOk.
        long requestId = response.getLong((byte) 21);

        List<ZHUser> curInviteSucLis = new ArrayList<>();
        int sendStatus = (int) response.getInt64Header((byte) 10, 0);
        // A status of 1 or more reports an empty success list; a missing header reads as 0 and
        // takes the other branch.
        if (sendStatus >= 1)
            onInviteOk(curInviteSucLis, requestId);
        else {
            // 以用户id记录所有被邀请的人
            Map<Long, ZHUser> inviteMap = new HashMap<>();
            for (ZHUser user : inviteUsers)
                inviteMap.put(user.getId(), user);

            // 去掉响应中返回的用户
            for (CinHeader cinHeader : response.getHeaders((byte) 23)) {
                // Ids listed in the response's header 23 are removed. Inviting 5, 6 and 7 with 6
                // listed reports 5 and 7 as succeeded.
                inviteMap.remove(cinHeader.getInt64());
            }
            for (Map.Entry<Long, ZHUser> user : inviteMap.entrySet()) {
                curInviteSucLis.add(user.getValue());
            }
            onInviteOk(curInviteSucLis, requestId);
        }
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse response) {
        String msg = response != null ? response.getErrMsg() : null;
        // The timeOut flag is true only when there is no response at all.
        onInviteFailed(msg, response == null);
    }


    protected abstract void onInviteOk(List<ZHUser> succUsers, long loacalTime);
    protected abstract void onInviteFailed(String code, boolean timeOut);
}
