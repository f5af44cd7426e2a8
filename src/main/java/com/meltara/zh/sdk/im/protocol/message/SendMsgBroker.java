/*
 * Base for sending one message: the request is the Msg packed by MsgParser.format. Responses are
 * reduced to a server time and sequence on success, or to a response code and status code on
 * failure, which subclasses receive through onSendOk and onSendFailed.
 */
package com.meltara.zh.sdk.im.protocol.message;

import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class SendMsgBroker extends ZHBroker {
    protected Msg msg;

    protected SendMsgBroker(Msg msg) {
        this.msg = msg;
    }

    @Override
    public CinRequest createRequest() {
        return MsgParser.format(msg);
    }

    @Override
    public void onResponseOk(CinResponse cinResponse) {
        // serverTime is passed on unchanged. seq falls back to header 6 when header 21 gives no
        // positive value, so 0 and 1234 yield seq 1234.
        long serverTime = cinResponse.getLong((byte) 6);
        long seq = cinResponse.getLong((byte) 21);
        if (seq <= 0 && serverTime > 0) {
            seq = serverTime;
        }
        onSendOk(serverTime, seq);
    }

    public abstract void onSendOk(long serverTime, long seq);

    @Override
    public void onRespNotOk(byte respCode, CinResponse cinResponse) {
        // A missing response is reported with status code 0 rather than skipping the callback.
        onSendFailed(respCode, cinResponse == null ? 0 : cinResponse.getStatusCode());
    }

    public abstract void onSendFailed(byte respCode, byte statusCode);
}
