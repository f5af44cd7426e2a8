/*
 * Send request that only reports the outcome to the callback and, unlike SendMsgReq, leaves the
 * stored message status unchanged.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.SendMsgBroker;

class SendMsgOnlyReq extends SendMsgBroker {
    private ResultCallback<Void> callback;

    SendMsgOnlyReq(Msg msg, ResultCallback<Void> callback) {
        super(msg);
        this.callback = callback;
    }

    @Override
    public void onSendOk(long serverTime, long serverSeq) {
        callback.onSuccess(null);
    }

    /**
     * errCode is not inspected here: type 1 maps to 201108, type 3 to 201109 and any other type to
     * 201110.
     */
    @Override
    public void onSendFailed(byte type, byte errCode) {
        // 1：服务端返回错误，3：等待响应超时
        if (type == 1) {
                callback.onFailed(201108, "服务端响应NotOk");

        } else if (type == 3) {
                callback.onFailed(201109, "服务端超时未响应");

        } else {
            callback.onFailed(201110, "其他异常导致发送消息失败");
        }
    }
}
