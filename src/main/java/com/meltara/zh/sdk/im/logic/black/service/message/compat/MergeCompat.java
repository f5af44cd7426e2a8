/*
 * Converts a stored merged-forward row into a MergePayload. The blob's headers give the title and
 * summary. Each body is itself an encoded message handed to MsgParser, whose callback turns each
 * Msg it reports into a MergedMessage, with a sender name when one is present. Bodies that fail
 * validation or parsing are logged and skipped, so the remaining ones still load. Without a blob
 * the payload gets no title, summary or list.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.api.message.payloads.IMergePayload;
import com.meltara.zh.sdk.im.logic.black.service.message.MessageParser;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.MergePayload;
import com.meltara.zh.sdk.im.protocol.message.CinException;
import com.meltara.zh.sdk.im.protocol.message.Msg;
import com.meltara.zh.sdk.im.protocol.message.MsgParser;

import java.util.ArrayList;

public class MergeCompat extends BaseMsgCompat {

    private static final byte HEADER_TITLE = 0x01;
    private static final byte HEADER_CONTENT = 0x02;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);

        MergePayload payload = new MergePayload();
        msg.setPayload(payload);

        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));


        if (multimedia != null) {
            CinMessage cin = CinMessageReader.parse(multimedia);

            payload.setTitle(cin.getStringHeader(HEADER_TITLE, null));
            payload.setSummary(cin.getStringHeader(HEADER_CONTENT, null));

            ArrayList<CinBody> bodys = cin.getBodys();
            // A single handler is shared by all bodies and accumulates the results in order.
            MsgParseHandler handler = new MsgParseHandler();

            for (CinBody body : bodys) {
                try {
                    CinMessage cinMessage = CinMessageReader.parse(body.getValue());
                    // parseOn must be assigned before MsgParser.parse because onMsg reads the
                    // sender header from it. Assigning it afterwards would pair each result with
                    // the previous body's sender.
                    handler.parseOn = cinMessage;
                    MsgParser.parse(handler.parseOn, handler);
                } catch (Throwable e) {
                    //parse exception,ignore
                    StringBuilder error = new StringBuilder();
                    // A CinException gets the validation-failure prefix and any other throwable
                    // gets the parse-failure prefix. Both log entries carry the message id and the
                    // stack.
                    if (e instanceof CinException) {
                        error.append("【消息校验失败】");
                    } else {
                        error.append("【消息解析失败】");
                    }
                    error.append("合并消息结构升级时解析异常,msgId=").append(msg.getId());
                    ZhLog.error(ZhLog.ErrBuilder.
                            create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE)
                            .content(error.toString()).
                            stack(e));
                }
            }

            // The list is empty when the blob has no bodies or every body failed.
            payload.setMsgList(handler.msgs);

        }

        return msg;
    }

    /**
     * Parser callback state: msgs collects the converted results, and parseOn holds the raw
     * message currently being parsed.
     */
    private static class MsgParseHandler implements MsgParser.MsgHandler {
        ArrayList<IMergePayload.MergedMessage> msgs = new ArrayList<>();
        CinMessage parseOn;

        @Override
        public void onMsg(Msg msg) {
            IMergePayload.MergedMessage message = new IMergePayload.MergedMessage();
            // The nested message is converted by the same parser used for received messages.
            message.message = MessageParser.parseReceived(msg);

            // Header 0x17 of the raw body supplies the sender name. When it is absent, senderName
            // is left unset.
            CinHeader header = this.parseOn.getHeader((byte) 0x17);
            if (header != null) {
                message.senderName = header.getString();
            }

            msgs.add(message);
        }
    }
}
