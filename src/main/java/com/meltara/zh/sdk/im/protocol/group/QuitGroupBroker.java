/*
 * Sends a group request whose header 13 carries 3, naming the group and the caller's own name. The
 * outcome is reported through onQuitOk or onQuitFailed, which subclasses implement.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 退出群组
 */
public abstract class QuitGroupBroker extends ZHBroker {
    protected long groupId;

    private String selfName;

    protected QuitGroupBroker(long groupId, String selfName) {
        this.groupId = groupId;
        this.selfName = selfName;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 3L));
        request.addHeader(new CinHeader((byte) 2, groupId));
        request.addHeader(new CinHeader((byte) 23, selfName));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        onQuitOk();
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse resp) {
        // noResp is true exactly when no response came back, and in that case the message passed
        // is null.
        onQuitFailed(resp != null ? resp.getErrMsg() : null, resp == null);
    }

    protected abstract void onQuitOk();

    protected abstract void onQuitFailed(String errMsg, boolean noResp);
}
