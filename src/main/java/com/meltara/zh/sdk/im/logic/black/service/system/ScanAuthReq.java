/*
 * Adapts the scan-auth broker's outcome to a ResultCallback: success passes null, and any failure
 * reports code -1 with the broker's reason text.
 */
package com.meltara.zh.sdk.im.logic.black.service.system;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.system.ScanAuthBroker;

public class ScanAuthReq extends ScanAuthBroker {
    /**
     * Required non-null; both outcome methods call it without a check.
     */
    private ResultCallback<Void> callback;

    public ScanAuthReq(long userId, String sessionToken, String authCode, ResultCallback<Void> callback) {
        super(userId, sessionToken, authCode);
        this.callback = callback;
    }

    @Override
    public void onScanAuthOk() {
        callback.onSuccess(null);
    }

    @Override
    public void onScanAuthFailed(String reason) {
        callback.onFailed(-1, reason);
    }
}
