package com.meltara.zh.sdk.im.logic.black.service.message;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.protocol.message.UploadReadMsgBroker;

import java.util.List;

/**
 * 功能描述:上传已读消息id
 */
public class UploadReadMsgReq extends UploadReadMsgBroker {
    /**
     * Receives the message ids the server returned for the uploaded read records.
     */
    private ResultCallback<List<Long>> callback;

    UploadReadMsgReq(long sequence, List<ReadSyncInfo> msgs, ResultCallback<List<Long>> callback) {
        super(sequence, msgs);
        this.callback = callback;
    }

    @Override
    protected void onSyncReadMsgOK(long sequence, List<Long> msgids) {
        callback.onSuccess(msgids);
    }

    @Override
    protected void onSyncReadMsgFailed(String errInfo) {
        // The server's errInfo is passed through unchanged under code 203028.
        callback.onFailed(203028, errInfo);
    }
}
