package com.meltara.zh.sdk.im.logic.black.service.message;

import com.meltara.zh.sdk.im.protocol.message.UploadUnreadBroker;

/**
 * 功能描述:上传未读消息数
 */
public class UploadUnreadReq extends UploadUnreadBroker {

    /**
     * Holds no callback, so the outcome of this upload is not reported back.
     */
    protected UploadUnreadReq(long sequence, int unreadCount) {
        super(sequence, unreadCount);
    }

}
