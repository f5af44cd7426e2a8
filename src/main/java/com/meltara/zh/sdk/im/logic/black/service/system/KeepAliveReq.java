/*
 * Adapts keep-alive broker replies to a ResultCallback. Success passes the server's next expiry
 * through, and failure reports code -1 with a fixed message.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.system.KeepAliveBroker;

public class KeepAliveReq extends KeepAliveBroker {

    ResultCallback<Integer> callback;

    public KeepAliveReq(int mode, int sessionType, ResultCallback<Integer> callback) {
        super(mode, sessionType);
        this.callback = callback;
    }

    @Override
    public void onKeepAliveOk(int nextExpire) {
        // HeartBeatKeeper treats this value as seconds.
        callback.onSuccess(nextExpire);
    }

    @Override
    public void onKeepAliveFailed() {
        callback.onFailed(-1, "心跳失败");
    }
}
