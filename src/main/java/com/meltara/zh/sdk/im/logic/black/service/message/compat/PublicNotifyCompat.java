/*
 * Rebuilds a public-account notification from a stored row. The blob's top-level headers give the
 * name, title and description. Each body is parsed as a sub-message that either adds a key/value
 * line to an ordered content map or supplies the url. A row without a blob returns the message
 * with an unfilled payload.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.compat;

import android.database.Cursor;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageReader;
import com.meltara.zh.sdk.im.logic.black.service.message.ZHMessage;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.PublicNotifyPayload;

import java.util.LinkedHashMap;

public class PublicNotifyCompat extends BaseMsgCompat {

    /** 名称 */
    private static final byte HEADER_NAME = 0x01;
    /** 标题 */
    private static final byte HEADER_TITLE = 0x02;
    /** 描述 */
    private static final byte HEADER_DESC = 0x08;

    @Override
    public ZHMessage readRecord(Cursor cursor) {
        ZHMessage msg = super.readRecord(cursor);

        PublicNotifyPayload payload = new PublicNotifyPayload();
        msg.setPayload(payload);

        byte[] multimedia = cursor.getBlob(columnIndex("msg_multimedia"));

        if (multimedia == null) {
            return msg;
        }

        CinMessage cin = CinMessageReader.parse(multimedia);
        payload.setName(cin.getStringHeader(HEADER_NAME, null));
        payload.setTitle(cin.getStringHeader(HEADER_TITLE, null));
        payload.setDescription(cin.getStringHeader(HEADER_DESC, null));

        // LinkedHashMap keeps the lines in body order; a repeated key replaces the value but keeps
        // its first position.
        LinkedHashMap<String, String> info = new LinkedHashMap<>();
        for (CinBody body : cin.getBodys()) {
            // Bodies with no value are skipped before parsing, and bodies that fail to parse are
            // skipped after.
            if (body == null || body.getValue() == null) {
                continue;
            }

            cin = CinHelper.parseMsgFromBody(body);
            if (cin == null) {
                continue;
            }

            // Method 0x02 is a content line whose key is the string of header 0x01 and whose value
            // is the body. Method 0x03 sets the url, and any other method is ignored.
            if (cin.isMethod((byte) 0x02)) {
                info.put(cin.getHeader((byte) 0x01).getString(), cin.getBody().getString());
            } else if (cin.isMethod((byte) 0x03)) {
                payload.setUrl(cin.getBody().getString());
            }
        }

        // The map is set even when no content line was found.
        payload.setContent(info);

        return msg;
    }
}
