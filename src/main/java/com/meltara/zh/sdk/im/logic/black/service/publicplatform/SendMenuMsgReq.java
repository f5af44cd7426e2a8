/*
 * Relays the outcome of sending a menu message to an optional callback: success yields null, and
 * failure yields code 204022 with the server message.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.publicplatform.SendMenuMsgBroker;

public class SendMenuMsgReq extends SendMenuMsgBroker {

    private ResultCallback<Void> mCallback;

    public SendMenuMsgReq(long publicId, long userId, String msgId, ResultCallback<Void> callback) {
        super(publicId, userId, msgId);
        this.mCallback = callback;
    }

    @Override
    public void onSendSuccess() {
        // A null callback is allowed, and the reply is then dropped.
        if (mCallback != null) {
            mCallback.onSuccess(null);
        }
    }

    @Override
    public void onSendFailed(String msg) {
        if (mCallback != null) {
            mCallback.onFailed(204022, msg);
        }
    }
}
