/*
 * Builds the request that renames a group, also sending an intro text and the acting user's name.
 * On success, the reply's header 21 is logged and handed to the subclass as a sequence number. On
 * failure, the subclass gets the error text and a flag that is true only when no response object
 * arrived.
 */
package com.meltara.zh.sdk.im.protocol.group;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 更改群名称
 */
public abstract class ChangeGroupNameBroker extends ZHBroker {
    private long selfUserId;
    private String userName;
    protected long groupId;
    protected String newName;
    protected String intro;

    protected ChangeGroupNameBroker(long selfUserId, String userName, long groupId, String newName, String intro) {
        this.selfUserId = selfUserId;
        this.userName = userName;
        this.groupId = groupId;
        this.newName = newName;
        this.intro = intro;

    }


    /**
     * 创建Request
     */
    @Override
    public CinRequest createRequest() {
        // Header 13 holds the fixed value 1. The new name goes in header 23, the user name in
        // header 22 and intro in header 7.
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 1L));
        request.addHeader(new CinHeader((byte) 1, selfUserId));
        request.addHeader(new CinHeader((byte) 2, groupId));
        request.addHeader(new CinHeader((byte) 23, newName));
        request.addHeader(new CinHeader((byte) 22, userName));
        request.addHeader(new CinHeader((byte) 7, intro));
        return request;
    }

    /**
     * 更改群名回调
     *
     * @param response 服务器回复
     */
    @Override
    public void onResponseOk(CinResponse response) {
        // Reads header 21 without a null check on response, so this path expects a non-null reply.
        // The value is logged with a fixed prefix before the callback runs.
        long seq = response.getLong((byte) 21);
        ZLog.D("grouptest:" + seq);
        onChangeGroupNameOk(seq);
    }

    /**
     * 更改群名失败回调
     *
     * @param response          服务器回复
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        // A null response yields a null message and true as the second argument. Otherwise the
        // flag is false, and the message is whatever getErrMsg returns, which may be empty.
        String errorMsg = response == null ? null : response.getErrMsg();
        onChangeGroupNameFailed(errorMsg, response == null);
    }


    /**
     * 更改群名回调
     */
    protected abstract void onChangeGroupNameOk(long seq);

    /**
     * 更改群名失败回调
     */
    protected abstract void onChangeGroupNameFailed(String errMsg, boolean isTimeOut);
}
