/*
 * Sends a menu message text from a user to one public account and reports only whether the send
 * succeeded. The text goes in header 18 alongside the sender and receiver ids, and the content of
 * the response is never read.
 */
package com.meltara.zh.sdk.im.protocol.publicplatform;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

/**
 * 向订阅号发送菜单消息
 *
 */
public abstract class SendMenuMsgBroker extends ZHBroker {
    private long mUsrId;
    private long mPublicId;
    private String mContent;

    public SendMenuMsgBroker(long uid , long pubId, String content) {
        mUsrId = uid;
        mPublicId = pubId;
        mContent = content;
    }

    @Override
    public CinRequest createRequest() {
        // 创建报文
        CinRequest requestBuff = new CinRequest((byte)0x1e);

        // 子业务模块标识
        requestBuff.addHeader(new CinHeader(
                (byte) 13, (byte) 7));

        requestBuff.addHeader(new CinHeader((byte) 1, mUsrId)); // 发送方 from

        requestBuff.addHeader(new CinHeader(
                (byte) 2, mPublicId)); // 消息接收方, 订阅号

        // Header 18 carries the text exactly as given to the constructor.
        requestBuff.addHeader(new CinHeader((byte) 18, mContent));

        return requestBuff;
    }

    @Override
    public void onResponseOk(CinResponse resp) {
        // The OK response's content is ignored; reaching this method is itself the success signal.
        onSendSuccess();
    }

    @Override
    public void onRespNotOk(byte type, CinResponse resp) {
        // A null response gives the reason "Time out". Otherwise the server's error message is
        // passed on unchanged.
        onSendFailed(resp != null ? resp.getErrMsg() : "Time out");
    }

    public abstract void onSendSuccess();

    public abstract void onSendFailed(String reason);
}
