/*
 * Adapts logoff broker replies to a ResultCallback. On success it saves the zone the server
 * returned, then reports success with a null value; on failure it reports code -1.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.system.LogoffBroker;
import com.meltara.zh.sdk.im.utils.ConfUtil;

public class LogoffReq extends LogoffBroker {

    ResultCallback<Void> callback;

    public LogoffReq(ResultCallback<Void> callback) {
        this.callback = callback;
    }

    @Override
    public void onLogoffFailed() {
        callback.onFailed(-1, "退出登录请求失败");
    }

    @Override
    public void onLogoffSuccess(String zone) {
        ConfUtil.saveZone(zone);
        callback.onSuccess(null);
    }
}
