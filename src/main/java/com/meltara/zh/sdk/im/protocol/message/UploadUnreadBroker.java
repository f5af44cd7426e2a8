package com.meltara.zh.sdk.im.protocol.message;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 上传会话未读/已读位置
 * <p>
 * Domain 1, event 0xa4, with the session in header 18 and the value in header 21, as in one
 * read-sync record. The request that extends it reports the answer.
 */
public abstract class UploadUnreadBroker extends ZHBroker {
    private static final byte EVENT_UPLOAD_UNREAD = (byte) 0xa4;

    protected long sessionId;
    protected int unreadCount;

    protected UploadUnreadBroker(long sessionId, int unreadCount) {
        this.sessionId = sessionId;
        this.unreadCount = unreadCount;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 1);
        request.addHeader(new CinHeader((byte) 13, EVENT_UPLOAD_UNREAD));
        request.addHeader(new CinHeader((byte) 18, sessionId));
        request.addHeader(new CinHeader((byte) 21, unreadCount));
        return request;
    }
}
