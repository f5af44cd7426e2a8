/*
 * Handles the server's reply to a portrait change. On success it tells AvatarService the new
 * portrait id and gateway URL, then reports success. On failure it forwards the error text with a
 * fixed code.
 */
package com.meltara.zh.sdk.im.logic.black.service.user;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.protocol.user.UpdatePortraitBroker;

public class UpdatePortraitReq extends UpdatePortraitBroker {
    private ResultCallback<Void> callback;

    UpdatePortraitReq(long selfId, String cookie, long portraitID, String fileId, String gatewayUrl, ResultCallback<Void> callback) {
        super(selfId, cookie, portraitID, fileId, gatewayUrl);
        this.callback = callback;
    }

    @Override
    public void onUserUpdateOK() {
        // Runs before the callback, so avatar listeners already see the change when the caller
        // hears of success.
        ZHClientBlack.service(AvatarService.class).fireAvatarUpdate(selfId, portraitID, gatewayUrl);
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void onUserUpdateFailed(String error) {
        if (callback != null) {
            callback.onFailed(205032, error);
        }
    }
}
