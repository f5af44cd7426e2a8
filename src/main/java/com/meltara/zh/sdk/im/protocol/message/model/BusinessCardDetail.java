/*
 * Reads a business card message whose fields live in a nested message carried as the first body.
 * Headers 1 to 6 of that nested message fill the card fields, and its own first body becomes
 * extraContent. Formatting adds nothing, so a card sent through this class carries only what the
 * request already holds.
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

/**
 * 名片消息
 *
 */
public class BusinessCardDetail extends IMsgDetail {
    public long displayUserId;    //展示名片userId, item id: 0x04
    public int cardType;          //字段资源类型, item id: 0x01
    public long targetChatId;     //item id: 0x05
    public String cardName;       //item id: 0x02
    public String description;    //item id: 0x06
    public String remark;         //item id: 0x03
    public String extraContent;   //other info

    @Override
    @CinCheck(type = RuleType.BUSINESS_CARD)
    protected void parseDetail(Msg msg, CinMessage accessor) throws CinException {
        // Requires the first body to hold a readable nested message, because cinMsg is used below
        // without a null check.
        CinMessage cinMsg = CinHelper.parseMsgFromBody(accessor.getBody(0));
        // Header 1 is read as a 64-bit value and narrowed to int. Missing headers default to 0 or
        // to an empty string.
        cardType = (int) cinMsg.getInt64Header((byte) 1, 0);
        cardName = cinMsg.getStringHeader((byte) 2, "");
        remark = cinMsg.getStringHeader((byte) 3, "");
        displayUserId = cinMsg.getInt64Header((byte) 4, 0);
        targetChatId = cinMsg.getInt64Header((byte) 5, 0);
        description = cinMsg.getStringHeader((byte) 6, "");
        // The nested message must also carry a first body for this read to succeed.
        extraContent = cinMsg.getBody(0).getString();
    }

    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest request) {
        return request;
    }

    @Override
    public int getType() {
        return 10;
    }

}
