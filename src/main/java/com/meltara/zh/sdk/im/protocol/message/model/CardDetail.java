/*
 * Converts a contact card between the public fields and a nested CinMessage carried as one body of
 * a message. parseDetail reads that nested message's headers 1 to 5 into the fields and takes uri
 * from header 6 or from a method-3 sub-message. formatDetail and the static getCardBody write the
 * same method-2 layout back.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;

public class CardDetail extends IMsgDetail {
    public long userId;
    public String name;
    public String phone;
    public String department;
    public String avatarId;
    public String uri;

    @CinCheck(type = RuleType.CARD)
    @Override
    protected void parseDetail(Msg msg, CinMessage message) throws CinException {
        // Only body 0 is decoded, and each field is looked up by header id, so the order of
        // headers on the wire does not matter.
        CinMessage mappingInfo = CinHelper.parseMsgFromBody(message.getBody(0));
        this.name = mappingInfo.getStringHeader((byte) 3, null);
        this.phone = mappingInfo.getStringHeader((byte) 2, null);
        this.userId = mappingInfo.getInt64Header((byte) 1, 0);
        this.department = mappingInfo.getStringHeader((byte) 4, null);
        this.avatarId = mappingInfo.getStringHeader((byte) 5, null);
        // A uri already set on this object is kept; otherwise header 6, and then the loop below,
        // may fill it.
        if (TextUtils.isEmpty(uri)) {
            this.uri = mappingInfo.getStringHeader((byte) 6, null);
        }
        if (mappingInfo.getBody() != null) {
            for (CinBody b : mappingInfo.getBodys()) {
                CinMessage body = CinHelper.parseMsgFromBody(b);
                if (body == null) continue;
                // Method-3 sub-messages hold the copy of the uri written beside header 6.
                // getStringBody defaults to empty, so a sub-message without a body leaves uri
                // empty and a later one can still fill it.
                if (body.getMethod() == 3) {
                    if (TextUtils.isEmpty(uri)) {
                        this.uri = body.getStringBody("");
                    }
                }
            }
        }
    }

    @Override
    protected CinRequest formatDetail(Msg detail, CinRequest cinRequest) {
        CinMessage msg = new CinMessage((byte) 2);
        msg.addHeader(new CinHeader((byte) 1, userId));
        msg.addHeader(new CinHeader((byte) 2, phone));
        msg.addHeader(new CinHeader((byte) 3, name));
        msg.addHeader(new CinHeader((byte) 4, department));
        msg.addHeader(new CinHeader((byte) 5, avatarId));
        // uri is written only when non-empty, and then twice, as header 6 and as a method-3
        // sub-message, matching both read paths in parseDetail.
        if(!TextUtils.isEmpty(uri)) {
            msg.addHeader(new CinHeader((byte) 6, uri));
            CinMessage resUrl = new CinMessage((byte) 3);
            resUrl.addBody(new CinBody(uri));
            msg.addBody(resUrl.toBytes());
        }
        // parseDetail reads only body 0, so the card round-trips when it is the first body of
        // cinRequest.
        cinRequest.addBody(new CinBody(msg.toBytes()));
        return cinRequest;
    }

    @Override
    public int getType() {
        return 6;
    }

    /**
     * Builds the same layout as formatDetail from its arguments instead of the fields, with avatar
     * in both uri slots; the caller attaches the returned body.
     */
    public static CinBody getCardBody(long userId,String name,String phone,String departmentName,String avatarId,String avatar) {
        CinMessage msg = new CinMessage((byte) 2);
        msg.addHeader(new CinHeader((byte) 1, userId));
        msg.addHeader(new CinHeader((byte) 2, phone));
        msg.addHeader(new CinHeader((byte) 3, name));
        msg.addHeader(new CinHeader((byte) 4, departmentName));
        msg.addHeader(new CinHeader((byte) 5, avatarId));
        if(!TextUtils.isEmpty(avatar)) {
            msg.addHeader(new CinHeader((byte) 6, avatar));
            CinMessage resUrl = new CinMessage((byte) 3);
            resUrl.addBody(new CinBody(avatar));
            msg.addBody(resUrl.toBytes());
        }
        return new CinBody(msg.toBytes());
    }
}
