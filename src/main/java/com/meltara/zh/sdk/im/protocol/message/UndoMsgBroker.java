package com.meltara.zh.sdk.im.protocol.message;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 撤回消息
 * <p>
 * Method 10, event 106: the same method and event as the withdrawal notice the server pushes
 * (MsgEventReceiver), with the session in header 2 and the message's server sequence in header 18.
 */
public abstract class UndoMsgBroker extends ZHBroker {
    private static final byte EVENT_UNDO = 106;

    private long userId;
    private long peerId;
    private long serverSeq;
    private int type;

    /**
     * type is 1 for a custom message of subtype 4 and 0 otherwise; it goes in header 10.
     */
    protected UndoMsgBroker(long userId, long peerId, long serverSeq, int type) {
        this.userId = userId;
        this.peerId = peerId;
        this.serverSeq = serverSeq;
        this.type = type;
    }

    @Override
    public CinRequest createRequest() {
        CinRequest request = new CinRequest((byte) 10);
        request.addHeader(new CinHeader((byte) 13, EVENT_UNDO));
        request.addHeader(new CinHeader((byte) 1, userId));
        request.addHeader(new CinHeader((byte) 2, peerId));
        request.addHeader(new CinHeader((byte) 18, serverSeq));
        request.addHeader(new CinHeader((byte) 10, type));
        return request;
    }

    @Override
    public void onResponseOk(CinResponse response) {
        onUndoMessageOK();
    }

    @Override
    public void onRespNotOk(byte status, CinResponse response) {
        // Every non-OK outcome, a missing response included, is one failure.
        onUndoMessageFailed();
    }

    /**
     * 撤回成功
     */
    protected abstract void onUndoMessageOK();

    /**
     * 撤回失败
     */
    protected abstract void onUndoMessageFailed();
}
