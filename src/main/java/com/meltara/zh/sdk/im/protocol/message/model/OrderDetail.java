/*
 * Reads an order message from its bodies. The first body supplies the summary, the HTML content
 * and, when url is empty, a url from its header 1. Later bodies with method 3 can supply the url
 * from their body text while it is still empty. Formatting returns the request unchanged.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

public class OrderDetail extends IMsgDetail {

    public String summary;

    public String url;

    public String htmlContent;

    @CinCheck(type = RuleType.ORDER)
    @Override
    protected void parseDetail(Msg msg, CinMessage cinMsg) throws CinException {
        // When the first body does not decode, parsing stops and every field keeps its prior
        // value.
        CinMessage call = CinHelper.parseMsgFromBody(cinMsg.getBody(0));
        if (call == null) {
            return;
        }
        // A url already set on this instance is kept rather than overwritten.
        if (TextUtils.isEmpty(url)) {
            this.url = call.getStringHeader((byte) 1, null);
        }

        if (cinMsg.getBodys() != null) {
            for (int i = 0; i < cinMsg.getBodys().size(); i++) {
                CinMessage deepCall = CinHelper.parseMsgFromBody(cinMsg.getBody(i));
                if (deepCall != null) {
                    // Index 0 decodes the same body as call; missing values fall back to empty
                    // strings.
                    if (i == 0) {
                        summary = deepCall.getStringHeader((byte) 3, "");
                        htmlContent = deepCall.getStringBody("");
                    } else {
                        // The first method-3 body with non-empty text fixes url, and later ones
                        // are then ignored.
                        if (deepCall.getMethod() == 3 && TextUtils.isEmpty(this.url)) {
                            this.url = deepCall.getStringBody("");
                        }
                    }
                }
            }
        }
    }

    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest request) {
        return request;
    }

    @Override
    public int getType() {
        return 33;
    }

}
