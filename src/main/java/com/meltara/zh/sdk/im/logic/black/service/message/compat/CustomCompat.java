/*
 * Reads a custom-message row: after the shared fields, flags and sizes come from headers of a
 * CinMessage parsed from msg_multimedia, the text and display style from the row, and the
 * notification, summary, extra info and addition strings from nested messages packed in that
 * CinMessage's bodies. Each body is parsed as its own CinMessage whose method code picks the field
 * it fills.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.CustomPayload;

public class CustomCompat extends BaseMsgCompat {
    /**
     * Method codes of the nested body messages, except HEADER_WEB_HEIGHT, which is a header tag of
     * the outer message.
     */
    private static final byte HEADER_NOTIFICATION = 0x01;
    private static final byte HEADER_SUMMARY = 0x02;
    private static final byte HEADER_EXTROINFO = 0x03;
    private static final byte HEADER_ADDITION = 0x05;
    private static final byte HEADER_WEB_HEIGHT = 0x51;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);
        CustomPayload payload = new CustomPayload();
        msg.setPayload(payload);
        byte[] body = cursor.getBlob(columnIndex("msg_multimedia"));
        // Without a blob the payload stays attached but empty; even msg_content is not read in
        // that case.
        if (body == null) {
            return msg;
        }
        CinMessage message = CinMessageReader.parse(body);
        payload.setSubType((int) message.getInt64Header((byte) 36, 0L));
        // A missing header 35 defaults to 1, so notifications show unless a stored value other
        // than 1, such as 0, is present.
        payload.setShowNotification((message.getInt64Header((byte) 35, 1L) == 1L));
        payload.setWebHeight(message.getInt64Header(HEADER_WEB_HEIGHT, 0L));
        payload.setContent(cursor.getString(columnIndex("msg_content")));
        try {
            // If reading the display-style column throws, display type 99 is used instead.
            payload.setDisplayType(cursor.getInt(columnIndex("msg_dispaly_style")));
        } catch (Exception e) {
            payload.setDisplayType(99);
        }

        CinBody[] bodies = message.getBodys().toArray(new CinBody[0]);
        for (CinBody bitem : bodies) {
            if ((bitem == null) || (bitem.getValue() == null)) {
                ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_MESSAGE_PARSE).content(
                        "解析自定义消息时消息体为空或者消息体值为空"));
                continue;
            }

            CinMessage bodyMsg = CinHelper.parseMsgFromBody(bitem);
            if (bodyMsg == null) {
                continue;
            }
            // A later body with the same method overwrites an earlier one; unknown methods are
            // ignored.
            switch (bodyMsg.getMethod()) {
                case HEADER_NOTIFICATION:
                    payload.setNotification(bodyMsg.getBody().getString());
                    break;
                case HEADER_SUMMARY:
                    payload.setSummary(bodyMsg.getBody().getString());
                    break;
                case HEADER_EXTROINFO:
                    payload.setExtraInfo(bodyMsg.getBody().getString());
                    break;
                case HEADER_ADDITION:
                    payload.setAddition(bodyMsg.getBody().getString());
                    break;
                default:
                    break;
            }
        }

        return msg;
    }
}
