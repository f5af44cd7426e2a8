/*
 * Decodes a type-11 message. parseNotify runs first on the outer message. The first body is then
 * decoded as a nested message whose headers give the type, key, name and status and whose first
 * body gives the url. Outgoing formatting passes the request through unchanged.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

public class RedPacketDetail extends IMsgDetail {
    public long type;
    public String key;
    public String name;
    public int status;

    public String url;

    @Override
    public int getType() {
        return 11;
    }

    @CinCheck(type = RuleType.RED_PACKET)
    @Override
    protected void parseDetail(Msg baseMsg, CinMessage cinNativeMsg) throws CinException {
        parseNotify(cinNativeMsg);
        CinMessage body = CinHelper.parseMsgFromBody(cinNativeMsg.getBody(0));
        // When the first body does not decode, parsing stops here and all five fields keep their
        // current values.
        if (body == null) {
            return;
        }
        this.type = body.getInt64Header((byte) 10, 0L);
        // Key and name default to null when their headers are missing, unlike url, which defaults
        // to an empty string.
        this.key = body.getStringHeader((byte) 18, null);
        this.name = body.getStringHeader((byte) 23, null);
        this.status = (int) body.getInt64Header((byte) -123, 0L);
        this.url = body.getStringBody(0, "");
    }

    @Override
    protected CinRequest formatDetail(Msg baseMsg, CinRequest cinMessage) {
        return cinMessage;
    }
}
