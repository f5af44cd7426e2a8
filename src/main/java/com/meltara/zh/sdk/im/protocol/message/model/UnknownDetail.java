/*
 * Keeps a message of unrecognized type as the serialized bytes of the whole CinMessage, and
 * formats it by parsing those bytes back into a request.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

/**
 * 未知类型消息，原样保存整条消息的数据。
 */
public class UnknownDetail extends IMsgDetail {
    
    public byte[] data;

    @Override
    public int getType() {
        return 252;
    }

    @Override
    protected void parseDetail(Msg msg, CinMessage msgAccessor) throws CinException {
        data = msgAccessor.toBytes();
    }
    
    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest req) {
        // The req passed in is not used; the returned request comes only from data.
        return (CinRequest) CinMessageReader.parse(data);
    }
}
