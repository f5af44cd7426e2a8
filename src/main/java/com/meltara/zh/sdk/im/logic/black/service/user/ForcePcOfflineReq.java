/*
 * Asks the server to force a user's PC login, identified by pcMainId, offline. It turns the
 * broker's success or failure into a callback result, and every failure is reported as 205016.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.user.ForcePcOfflineBroker;

public class ForcePcOfflineReq extends ForcePcOfflineBroker {

    private ResultCallback<Void> mCallback;

    ForcePcOfflineReq(long userId, long pcMainId, ResultCallback<Void> callback) {
        super(userId, pcMainId);

        mCallback = callback;
    }

    @Override
    public void onSuccess() {
        mCallback.onSuccess(null);
    }

    @Override
    public void onFailed() {
        mCallback.onFailed(205016, "force pc offline fail");
    }

}
