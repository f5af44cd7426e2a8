/*
 * Fetches a group's announcement text for a given user and passes it back. On failure it passes an
 * error string built from the reply.
 */
package com.meltara.zh.sdk.im.protocol.group;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class GetNoticeBroker extends ZHBroker {
    protected long senderId;
    protected long groupId;

    /**
     * The argument order is groupId then senderId, the reverse of the order in which the fields
     * are declared.
     */
    public GetNoticeBroker(long groupId, long senderId) {
        this.senderId = senderId;
        this.groupId = groupId;
    }


    /**
     * 创建Request
     */
    @Override
    public CinRequest createRequest() {
        // Header 13 holds 87, the group goes in header 2 and the user in header 1.
        CinRequest request = new CinRequest((byte) 16);
        request.addHeader(new CinHeader((byte) 13, 87L));
        request.addHeader(new CinHeader((byte) 2, groupId));
        request.addHeader(new CinHeader((byte) 1, senderId));
        return request;
    }

    /**
     * 获取群公告成功回调
     *
     * @param response 服务器回复
     */
    @Override
    public void onResponseOk(CinResponse response) {

        String announcement = null;
        // The announcement is the body read as a string. With no body, the callback gets null.
        // response itself is not null-checked.
        CinHeader cinBody = response.getBody();
        if (cinBody != null) {
            announcement = cinBody.getString();
        }
        onGetGroupAnnouncementOk(announcement);
    }

    /**
     * 获取群公告失败回调
     *
     * @param response          服务器回复
     */
    @Override
    public void onRespNotOk(byte sendMessageStatus, CinResponse response) {
        // Starts from header 10 of the reply, which defaults to an empty string, and switches to
        // getErrMsg when that is non-empty. For example, an absent header with getErrMsg "timeout"
        // yields "timeout". A null response gives null.
        String errMsg = null;
        if (response != null) {
            errMsg = response.getStringHeader((byte) 10, "");
            if (!TextUtils.isEmpty(response.getErrMsg())) {
                errMsg = response.getErrMsg();
            }
        }
        onGetGroupAnnouncementFailed(errMsg);
    }


    /**
     * 获取群公告成功回调
     *
     * @param announcement 群公告内容
     */
    protected abstract void onGetGroupAnnouncementOk(String announcement);

    /**
     * 获取群公告失败回调
     */
    protected abstract void onGetGroupAnnouncementFailed(String errMsg);

}
