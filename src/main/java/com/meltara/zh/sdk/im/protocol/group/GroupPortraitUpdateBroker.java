/*
 * Updates a group's avatar. The type 16 request has header 13 = 97 and carries the group id, the
 * caller's id, the portrait id in header 70 and its size in header 71. Success reports the group
 * id back; failure reports the response's error message. Subclasses supply both callbacks.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 群头像更新
 *
 */
public abstract class GroupPortraitUpdateBroker extends ZHBroker {

    protected long selfId;
    protected String portraitID;
    protected long portraitSize;
    protected long groupId;


    protected GroupPortraitUpdateBroker(long selfId, String portraitID,
                                     long portraitSize, long groupId) {
        this.selfId = selfId;
        this.portraitID = portraitID;
        this.portraitSize = portraitSize;
        this.groupId = groupId;
    }

    @Override
    public CinRequest createRequest() {
        // 群更新，protocal_type=0x10
        CinRequest msg = new CinRequest((byte) 16);
        msg.addHeader(new CinHeader((byte) 13, 97L));
        msg.addHeader(new CinHeader((byte) 2, groupId));
        msg.addHeader(new CinHeader((byte) 1, selfId));
        msg.addHeader(new CinHeader((byte) 70, portraitID));
        msg.addHeader(new CinHeader((byte) 71, portraitSize));
        return msg;
    }

    @Override
    public void onRespNotOk(byte code, CinResponse response) {
        // With no response at all, the failure callback receives null.
        String msg = response != null ? response.getErrMsg() : null;
        onGroupUpdateFailed(msg);
    }

    @Override
    public void onResponseOk(CinResponse response) {
        // Echoes the group id given at construction; nothing is read from the response.
        onGroupUpdateOK(groupId);
    }


    public abstract void onGroupUpdateOK(long groupId);
    public abstract void onGroupUpdateFailed(String errorMsg);
}
