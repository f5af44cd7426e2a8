/*
 * Sets whether a user receives messages from one public account. The flag from the constructor
 * goes into header 19 with an inverted encoding, and the reply only decides which of two callbacks
 * runs.
 */
package com.meltara.zh.sdk.im.protocol.publicplatform;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

public abstract class SetPublicReceiveMsgBroker extends ZHBroker {
    private long mUsrId;
    private long mPublicId;
    /**
     * true means the user wants to receive messages. createRequest flips it, so true is sent as 0
     * and false as 1.
     */
    private boolean mReceive;

    public SetPublicReceiveMsgBroker(long uid, long pubId, boolean recvFlag) {
        mUsrId = uid;
        mPublicId = pubId;
        mReceive = recvFlag;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest requestBuff = new CinRequest((byte) 30);
        requestBuff.addHeader(new CinHeader(
                (byte) 13,
                (byte) 6));
        requestBuff.addHeader(new CinHeader((byte) 1, mUsrId));
        requestBuff.addHeader(new CinHeader((byte) 2, mPublicId));
        // 0 表示接收消息, 1 表示不接收
        requestBuff.addHeader(new CinHeader((byte) 19, mReceive ? 0L : 1L));

        return requestBuff;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        // Nothing in the OK response is read; success carries no data.
        onSetReceiveMsgSuccess();
    }

    @Override
    public void onRespNotOk(byte type, CinResponse resp) {
        // A null response yields "Time out". Otherwise getErrMsg is passed through, with no
        // header-19 fallback.
        onSetReceiveMsgFailed(resp != null ? resp.getErrMsg() : "Time out");
    }

    public abstract void onSetReceiveMsgSuccess();

    public abstract void onSetReceiveMsgFailed(String reason);
}
