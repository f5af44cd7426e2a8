/*
 * Adapts the auth-token broker's hooks to a ResultCallback, passing the token through on success
 * and code -1 with the reason on failure.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.system.FetchAuthTokenBroker;

public class FetchAuthTokenReq extends FetchAuthTokenBroker {

    /**
     * Must be non-null; both hooks call it without checking.
     */
    private ResultCallback<String> callback;

    public FetchAuthTokenReq(int sessionType, long destID, ResultCallback<String> callback) {
        super(sessionType, destID);
        this.callback = callback;
    }

    @Override
    public void onFetchAuthTokenOk(String token) {
        callback.onSuccess(token);
    }

    @Override
    public void onFetchAuthTokenFailed(String reason) {
        callback.onFailed(-1, reason);
    }

}
