/*
 * Reads an external message into fields. parseDetail takes the type, origin and handle from
 * headers with negative byte ids and url from header 37, then takes title, content, parameter and
 * a fallback url from body sub-messages with methods 2, 16 and 3.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

public class ExternalDetail extends IMsgDetail {

    public long externalType;
    public long externalFrom;
    public String externalHandle;
    public String externalParam;

    public String url;
    public String title;
    public String content;

    @Override
    protected void parseDetail(Msg msg, CinMessage message) throws CinException {
        // (byte) -123 and the other negative ids are the byte patterns of header ids above 127; an
        // absent numeric header gives 0 and an absent handle gives null.
        this.externalType = message.getInt64Header((byte) -123, 0);
        this.externalFrom = message.getInt64Header((byte) -127, 0);
        this.externalHandle = message.getStringHeader((byte) -125, null);

        // A url already set is kept, and header 37 is tried before the method-3 sub-message.
        if (TextUtils.isEmpty(url)) {
            url = message.getStringHeader((byte) 37, null);
        }

        for (CinBody body : message.getBodys()) {
            if (body != null && body.getValue() != null) {
                CinMessage item = CinHelper.parseMsgFromBody(body);
                if (item == null) {
                    continue;
                }
                if (item.getMethod() == 2) {
                    // A missing header 1 or body yields an empty string, not null, and a later
                    // method-2 item overwrites both fields.
                    this.title = item.containsHeader((byte) 1) ? item.getHeader((byte) 1).getString() : "";
                    this.content = item.getBody() != null ? item.getBody().getString() : "";
                } else if (item.getMethod() == 16) {
                    this.externalParam = item.getBody() != null ? item.getBody().getString() : "";
                } else if (item.getMethod() == 3 &&
                        TextUtils.isEmpty(url)) {
                    url = item.getStringBody("");
                }
            }
        }
    }

    @Override
    protected CinRequest formatDetail(Msg detail, CinRequest cinRequest) {
        return null;
    }

    @Override
    public int getType() {
        return 65;
    }
}
