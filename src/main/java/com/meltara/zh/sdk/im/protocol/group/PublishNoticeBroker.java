/*
 * Builds a group request (method byte 16) whose header 13 carries 86, with the group id, user id
 * and the notice text as the body. It then turns the server's answer into one of two abstract
 * callbacks that subclasses supply. A success yields the long held in response header 18; a
 * failure yields an error string. The constructor sets the fields once, and createRequest reads
 * them.
 */
package com.meltara.zh.sdk.im.protocol.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 发布通知
 */
public abstract class PublishNoticeBroker extends ZHBroker {
    protected long groupId;
    protected long userId;
    protected String content;

    public PublishNoticeBroker(long groupId, long userId, String content) {
        this.groupId = groupId;
        this.userId = userId;
        this.content = content;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 86L));
        request.addHeader(new CinHeader((byte) 2, groupId));
        request.addHeader(new CinHeader((byte) 1, userId));
        request.addBody(new CinBody(content));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        onPublishOk(resp.getHeader((byte) 18).getInt64());
    }

    @Override
    public void onRespNotOk(byte respCode, CinResponse resp) {
        // Error stays null when no response arrived. Otherwise header 10 (empty if absent) is
        // used, unless the response carries a non-empty error message, which wins.
        String error = null;
        if (resp != null) {
            error = resp.getStringHeader((byte) 10, "");
            if (!TextUtils.isEmpty(resp.getErrMsg())) {
                error = resp.getErrMsg();
            }
        }
        onPublishFailed(error);
    }

    protected abstract void onPublishOk(long id);

    protected abstract void onPublishFailed(String error);
}
