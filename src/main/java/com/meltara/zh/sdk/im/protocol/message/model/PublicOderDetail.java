/*
 * Reads a type-996 message, taking its sub-type from header 36 (0 when absent) and its message id
 * from field 18. Only the id is exposed, and no outgoing request is built.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

public class PublicOderDetail extends IMsgDetail {
    /**
     * Private with no getter, so it is only written during parsing.
     */
    private long subType;
    private String msgId;

    @Override
    public int getType() {
        return 996;
    }

    @Override
    protected void parseDetail(Msg baseMsg, CinMessage cinNativeMsg) throws CinException {
        this.subType = cinNativeMsg.getInt64Header((byte) 36, 0L);
        this.msgId = cinNativeMsg.getString((byte) 18);
    }

    @Override
    protected CinRequest formatDetail(Msg baseMsg, CinRequest cinMessage) {
        return null;
    }

    public String getMsgId() {
        return msgId;
    }
}
