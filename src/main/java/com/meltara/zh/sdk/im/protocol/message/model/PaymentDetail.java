/*
 * Parses a payment message. parseNotify runs on the outer message first, then payId and content
 * are read from the message decoded from the first body. Formatting adds nothing and returns null.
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

public class PaymentDetail extends IMsgDetail {

    public String payId;
    public String content;

    @CinCheck(type = RuleType.PAYMENT)
    @Override
    protected void parseDetail(Msg msg, CinMessage cinMsg) throws CinException {
        parseNotify(cinMsg);

        CinMessage call = CinHelper.parseMsgFromBody(cinMsg.getBody(0));
        // A missing header or body yields an empty string rather than null.
        payId = call.getStringHeader((byte) 18, "");
        content = call.getStringBody(0, "");
    }

    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest request) {
        return null;
    }

    @Override
    public int getType() {
        return 17;
    }
}
