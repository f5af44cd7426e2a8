/*
 * Holds a merged-forward message, a title plus a list of sub-messages, each with its sender name.
 * Parsing decodes each body as a sub-message and runs it through MsgParser. A private handler then
 * adds the sub-message to the same list this object exposes, filling in sender and target ids from
 * headers. Formatting goes the other way: each sub-message becomes a body carrying sender id,
 * sender name and time headers. A detail of type 12 is split into one ForwardDetail body per
 * image-text item. The title travels in header 53 both ways.
 */
package com.meltara.zh.sdk.im.protocol.message.model;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.aop.CinCheck;
import com.meltara.zh.sdk.im.aop.verify.RuleType;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.IMsgDetail;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.MsgParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发消息 -> 合并消息
 */
public class MergeDetail extends IMsgDetail {

    public String                 title;
    public List<MergeMsgInfo> messages;

    public static class MergeMsgInfo {
        public Msg    msg;
        public String senderName;
    }

    @CinCheck(type = RuleType.MERGE_FORWARD)
    @Override
    protected void parseDetail(Msg msg, CinMessage cinMsg) throws CinException {
        title = cinMsg.getStringHeader((byte) 53, null);

        List<CinBody> bodys = cinMsg.getBodys();
        ParseHandler handler = new ParseHandler();
        // The handler and the field share one list, so each onMsg call fills messages directly;
        // its capacity is sized to the body count.
        messages = handler.messages = new ArrayList<>(bodys.size());
        for (CinBody body : bodys) {
            // Set before parsing because onMsg reads sender, target and name headers from this
            // inner message, not from the parsed Msg.
            handler.cinMsg = CinHelper.parseMsgFromBody(body);
            try {
                MsgParser.parse(handler.cinMsg, handler);
            } catch (Throwable e) {
                StringBuilder builder = new StringBuilder();
                if (e instanceof CinException) {
                    builder.append("【消息校验失败】");
                } else {
                    builder.append("【消息解析失败】");
                }

                builder.append("合并消息中的子消息解析异常,msgId=").append(msg.id);

                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                            .content(builder.toString())
                            .stack(e)
                );
            }
        }
    }

    @Override
    protected CinRequest formatDetail(Msg msg, CinRequest request) {
        // A null or empty list adds no bodies, but the title header below is still written.
        if (messages != null && messages.size() > 0) {
            for (MergeMsgInfo info : messages) {
                // This flag is set on the stored sub-message itself, so it stays set after
                // formatting.
                info.msg.noEncrypt = true;
                // 图文消息按每条图文拆成单独的转发消息
                if (info.msg.getDetail().getType() == 12) {
                    for (ImageTextDetail.ImageTextInfo imageTextInfo :
                            ((ImageTextDetail) info.msg.getDetail()).infoList) {
                        // Each image-text item gets a copy of the sub-message with its detail
                        // replaced. Three items give three bodies, and an empty infoList gives
                        // none.
                        Msg forwardMsg = info.msg.copy();
                        ForwardDetail detailTemp = new ForwardDetail();
                        forwardMsg.detail = detailTemp;
                        detailTemp.title = imageTextInfo.title;
                        detailTemp.url = imageTextInfo.url;
                        detailTemp.description = imageTextInfo.description;
                        // The item's platformId comes from the sub-message's targetId, the value
                        // ParseHandler read from header 2.
                        detailTemp.platformId = info.msg.targetId;
                        detailTemp.imgTextId = imageTextInfo.imgTextId;
                        detailTemp.type = imageTextInfo.imgTextType;
                        detailTemp.publicMessageId = imageTextInfo.messageId;
                        detailTemp.imageId = imageTextInfo.imageId;
                        detailTemp.imageSize = imageTextInfo.imageSize;
                        CinMessage cinMessage = MsgParser.format(forwardMsg);
                        // Headers 1 and 23 mirror what ParseHandler reads back on parse; header 6
                        // carries the sub-message dateTime.
                        cinMessage.addHeader(new CinHeader((byte) 1, info.msg.senderId));
                        cinMessage.addHeader(new CinHeader((byte) 23,
                                info.senderName));
                        cinMessage.addHeader(new CinHeader((byte) 6,
                                info.msg.dateTime));
                        request.addBody(cinMessage.toBytes());
                    }
                } else {
                    CinMessage cinMessage = MsgParser.format(info.msg);
                    cinMessage.addHeader(new CinHeader((byte) 1, info.msg.senderId));
                    cinMessage.addHeader(new CinHeader((byte) 23,
                            info.senderName));
                    cinMessage.addHeader(new CinHeader((byte) 6,
                            info.msg.dateTime));
                    request.addBody(cinMessage.toBytes());
                }
            }
        }

        // Added after all bodies and even when title is null.
        request.addHeader(new CinHeader((byte) 53, title));

        return request;
    }

    @Override
    public int getType() {
        return 16;
    }

    /**
     * Receives each parsed sub-message; cinMsg must point at the inner message currently being
     * parsed.
     */
    private static class ParseHandler implements MsgParser.MsgHandler {
        CinMessage cinMsg;

        ArrayList<MergeMsgInfo> messages;

        @Override
        public void onMsg(Msg msg) {
            MergeMsgInfo info = new MergeMsgInfo();
            info.msg = msg;
            // Missing id headers default to 0; senderName stays null when header 23 is absent.
            msg.senderId = cinMsg.getInt64Header((byte) 1, 0L);
            msg.targetId = cinMsg.getInt64Header((byte) 2, 0L);
            info.senderName = cinMsg.getStringHeader((byte) 23, null);
            messages.add(info);
        }
    }

}
