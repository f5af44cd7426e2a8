/*
 * Adapts the web-IM auth broker's outcome to a ResultCallback: success forwards the PCResponse,
 * and any failure reports code -1 with the broker's text.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.system.WebIMBroker;
import com.meltara.zh.sdk.im.protocol.system.model.PCResponse;

public class WebIMReq extends WebIMBroker {
    /**
     * Required non-null; both outcome methods call it without a check.
     */
    ResultCallback<PCResponse> callback;
    public WebIMReq(long userId, String token, ResultCallback<PCResponse> callback){
        super(userId, token);
        this.callback = callback;
    }

    @Override
    public void onWebAuthOk(PCResponse pcResponse) {
        callback.onSuccess(pcResponse);
    }

    @Override
    public void onWebAuthFailed(String s) {
        callback.onFailed(-1, s);
    }
}
