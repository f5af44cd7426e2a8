/*
 * Decodes an incoming notice of type 85. The name, title, attachment flag and description come
 * from top-level headers. Each body is then decoded as a nested message and routed by its method
 * into the contents map, the url or the mail content. formatDetail builds nothing and returns
 * null.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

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

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PublicNotifyDetail extends IMsgDetail {
    public String name;
    public String title;
    public boolean hasAttachment;
    public String description;

    public String mailContent;//公告详情内容
    public String url;
    public HashMap<String, String> contents;

    @Override
    public int getType() {
        return 85;
    }

    @CinCheck(type = RuleType.PUBLIC_NOTIFY)
    @Override
    protected void parseDetail(Msg baseMsg, CinMessage cinNativeMsg) throws CinException {
        this.name = cinNativeMsg.getStringHeader((byte) 1, "");
        this.title = cinNativeMsg.getStringHeader((byte) 2, "");
        // True only when header 7 holds exactly 1; a missing header reads as 0, so the flag is
        // false.
        this.hasAttachment = cinNativeMsg.getInt64Header((byte) 7, 0L) == 1L;
        this.description = cinNativeMsg.getStringHeader((byte) 8, "");
        List<CinBody> bodys = cinNativeMsg.getBodys();
        for (CinBody cinBody : bodys) {
            CinMessage msg = CinHelper.parseMsgFromBody(cinBody);
            if(null == msg) continue ;
            switch(msg.getMethod()){
                case 2:
                    CinHeader header = msg.getHeader((byte) 1);
                    // This continue moves on to the next body, so a pair lacking key header 1 or
                    // its value body is dropped.
                    if(null == header)continue;
                    CinHeader body = msg.getBody();
                    if(null == body)continue;
                    // Created lazily, so contents stays null when no method-2 pair arrives; the
                    // linked map keeps body order, and a repeated key overwrites its earlier
                    // value.
                    if (null == this.contents) {
                        this.contents = new LinkedHashMap<>();
                    }
                    this.contents.put(header.getString(), body.getString());
                    break;
                case 3:
                    body = msg.getBody();
                    if(null != body)this.url = body.getString();
                    break;
                default:
                    body = msg.getBody();
                    // Any method other than 2 or 3 lands here; with several such bodies the last
                    // one wins, as happens with url for method 3.
                    if(null != body)this.mailContent = body.getString();
                    break;
            }
        }
    }

    @Override
    protected CinRequest formatDetail(Msg baseMsg, CinRequest cinMessage) {
        return null;
    }
}
