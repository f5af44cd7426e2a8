/*
 * Read-sync request that passes the broker's result straight to the caller's callback: the
 * ReadSyncInfo list on success, or on failure code 203028 with the raw response text as the
 * description.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.protocol.message.SyncReadMsgBroker;

import java.util.List;

public class SyncReadMsgReq extends SyncReadMsgBroker {
    protected SyncReadMsgReq(long userId, List<Long> messages, ResultCallback<List<ReadSyncInfo>> callback) {
        super(userId, messages);
        this.callback = callback;
    }

    private ResultCallback<List<ReadSyncInfo>> callback;

    @Override
    protected void onSuccess(List<ReadSyncInfo> readSyncInfoList) {
        callback.onSuccess(readSyncInfoList);
    }

    @Override
    protected void onFailed(String transResponse) {
        callback.onFailed(203028, transResponse);
    }
}
