/*
 * Persists chat messages as database rows and rebuilds them from cursors, with each payload
 * serialized into the msg_multimedia blob through Record writers and readers. save turns a
 * ZHMessage into ContentValues, createZHMessage reverses that for ContentValues, and restore
 * reverses it for a Cursor row. restore splits on msg_type: values below 256 go through a per-type
 * MsgCompat from the adapter table and are then handed to the chat message service, while values
 * of 256 and above are read column by column and get their payload from
 * MessageParser.getPayloadInstance. Column positions are cached in a static map on the first
 * restore call and shared with MsgCompat subclasses.
 */
package com.meltara.zh.sdk.im.logic.black.service.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.im.api.message.constant.MsgDirection;
import com.meltara.zh.sdk.im.api.message.constant.MsgStatus;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.AtTextCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.BaseMsgCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.BillCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.BusinessCardCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.CardCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.CustomCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.ExternalCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.GroupNotifyCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.ImageCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.ImageTextCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.MergeCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.MultiImgCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.OrderCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.OutLinkCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.PublicForwardCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.PublicNotifyCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.SignalCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.TextMsgCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.UnknownCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.compat.VoiceCompat;
import com.meltara.zh.sdk.im.logic.black.service.message.payloads.UnknownPayload;

import java.util.HashMap;
import java.util.Map;

public class MessageBox {

    /**
     * Fallback that restore uses when a type below 256 has no entry in adapter, for example type
     * 7.
     */
    private static final MsgCompat DEFAULT_COMPAT = new BaseMsgCompat();
    /**
     * Compat readers keyed by the stored msg_type, looked up only for values below 256. One
     * instance serves every restore call, and 0 and 50 share the same TextMsgCompat object.
     */
    private static final SparseArray<MsgCompat> adapter = new SparseArray<>();

    static {
        TextMsgCompat textMsgCompat = new TextMsgCompat();
        adapter.put(0, textMsgCompat);
        adapter.put(50, textMsgCompat);
        adapter.put(1, new GroupNotifyCompat());//群通知
        adapter.put(55, new AtTextCompat());//@文本消息
        adapter.put(65, new ExternalCompat());// 外部消息
        adapter.put(68, new SignalCompat());// 信令消息
        adapter.put(10, new MultiImgCompat());// 多图消息
        adapter.put(2, new ImageCompat());// 单图消息
        adapter.put(67, new MergeCompat());// 合并消息
        adapter.put(8, new CardCompat());// 卡片消息
        adapter.put(3, new VoiceCompat());// 语音消息
        adapter.put(14, new ImageTextCompat());// 图文消息
        adapter.put(56, new OutLinkCompat());// 外链消息
        adapter.put(15, new PublicForwardCompat());// 公众号转发消息
        adapter.put(64, new OrderCompat());// 下单消息
        adapter.put(66, new CustomCompat());// 自定义卡片通用消息
        adapter.put(20, new PublicNotifyCompat());// 公众号通知
        adapter.put(57, new BillCompat());// 账单消息
        adapter.put(21, new BusinessCardCompat());// 营销卡片通用消息
        adapter.put(252, new UnknownCompat());// 未知类型消息
    }

    /**
     * Map from column name to index, built lazily by restore from the first non-null cursor and
     * reused afterwards, so every later cursor is assumed to have the same column order.
     * MsgCompat.columnIndex reads it, so it must be set before any compat reads a row.
     */
    private static Map<String, Integer> INDEX_MAPPING;

    /**
     * Cursor.getColumnIndex returns -1 for a column the query did not select, and that -1 is
     * stored as is.
     */
    private static HashMap<String, Integer> createIndexMapping(Cursor cursor) {
        final HashMap<String, Integer> tmp = new HashMap<String, Integer>();
        tmp.put("msg_id", cursor.getColumnIndex("msg_id"));
        tmp.put("msg_type", cursor.getColumnIndex("msg_type"));
        tmp.put("msg_direction", cursor.getColumnIndex("msg_direction"));
        tmp.put("msg_from", cursor.getColumnIndex("msg_from"));
        tmp.put("msg_to", cursor.getColumnIndex("msg_to"));
        tmp.put("msg_status", cursor.getColumnIndex("msg_status"));
        tmp.put("msg_datatime", cursor.getColumnIndex("msg_datatime"));
        tmp.put("msg_sequence", cursor.getColumnIndex("msg_sequence"));
        tmp.put("msg_local_sequence", cursor.getColumnIndex("msg_local_sequence"));
        tmp.put("msg_multimedia", cursor.getColumnIndex("msg_multimedia"));
        tmp.put("msg_content", cursor.getColumnIndex("msg_content"));
        tmp.put("msg_thumb_status", cursor.getColumnIndex("msg_thumb_status"));
        tmp.put("msg_file_status", cursor.getColumnIndex("msg_file_status"));
        tmp.put("msg_read", cursor.getColumnIndex("msg_read"));
        tmp.put("msg_delete", cursor.getColumnIndex("msg_delete"));
        tmp.put("message_at", cursor.getColumnIndex("message_at"));
        tmp.put("message_atuserids", cursor.getColumnIndex("message_atuserids"));
        tmp.put("msg_senderUserId", cursor.getColumnIndex("msg_senderUserId"));
        tmp.put("msg_dispaly_style", cursor.getColumnIndex("msg_dispaly_style"));
        tmp.put("message_listen", cursor.getColumnIndex("message_listen"));
        return tmp;
    }

    /**
     * Builds the row for a message: the header fields go into plain columns, the payload type into
     * msg_type and the payload's own fields into msg_multimedia as a Record blob. message.payload
     * is read directly from the field and must be non-null.
     */
    static ContentValues save(ZHMessage message) {
        final ContentValues values = new ContentValues();
        values.put("msg_id", message.getId());
        values.put("msg_direction", message.getDirection().getValue());
        values.put("msg_from", message.getSenderId());
        values.put("msg_to", message.getTargetId());
        values.put("msg_status", message.getStatus().getValue());
        values.put("msg_datatime", message.getTime());
        values.put("msg_sequence", message.getSequence());
        values.put("msg_local_sequence", message.getLocalSequence());
        values.put("msg_type", message.payload.getType());
        // 注意，该处的multimedia为结构化数据的自定义扩展字段
        final Record.RecordWriter writer = Record.getWriter();
        // The payload writes its own fields; restore and createZHMessage read the bytes back into
        // a payload class chosen from msg_type, so writeTo and readFrom of each payload class must
        // stay in step.
        message.payload.writeTo(writer);
        values.put("msg_multimedia", writer.toBytes());
        return values;
    }

    /**
     * Inverse of save for ContentValues: the header fields are copied back, the payload class is
     * picked from msg_type through MessageParser.getPayloadInstance, and it is then filled from
     * the msg_multimedia bytes.
     */
    static ZHMessage createZHMessage(ContentValues values) {
        final ZHMessage receivedMsg = new ZHMessage(values.getAsString("msg_id"));
        receivedMsg.setDirection(MsgDirection.typeOfValue(values.getAsInteger("msg_direction")));
        receivedMsg.setSenderId(values.getAsLong("msg_from"));
        receivedMsg.setTargetId(values.getAsLong("msg_to"));
        receivedMsg.setStatus(MsgStatus.typeOfValue(values.getAsInteger("msg_status")));
        receivedMsg.setTime(values.getAsLong("msg_datatime"));
        receivedMsg.setSequence(values.getAsLong("msg_sequence"));
        receivedMsg.setLocalSequence(values.getAsLong("msg_local_sequence"));
        Payload payload = MessageParser.getPayloadInstance(values.getAsInteger("msg_type"));
        Record.RecordReader reader = Record.getReader(values.getAsByteArray("msg_multimedia"));
        try {
            // A MalformedRecordException is only printed; the payload is still attached and the
            // message is returned.
            payload.readFrom(reader);
        } catch (MalformedRecordException e) {
            e.printStackTrace();
        }
        receivedMsg.setPayload(payload);
        return receivedMsg;
    }

    /**
     * Rebuilds a message from the cursor's current row; a null cursor yields null.
     */
    static ZHMessage restore(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        if (INDEX_MAPPING == null) {
            INDEX_MAPPING = createIndexMapping(cursor);
        }
        // 根据不同类型的消息，使用不同的反写适配器进行反写
        int type = cursor.getInt(INDEX_MAPPING.get("msg_type"));
        // Example: msg_type 2 goes to ImageCompat, 7 goes to DEFAULT_COMPAT, and 257 skips this
        // branch and gets an ImagePayload from MessageParser.
        if (type < 256) {
            MsgCompat adp = adapter.get(type);
            adp = adp == null ? DEFAULT_COMPAT : adp;
            ZHMessage msg = adp.readRecord(cursor);
            // Cast to the implementation type because insertCompatMessage is called on it; the
            // compat-read message is passed to it before being returned.
            ChatMsgServiceImpl msgService = (ChatMsgServiceImpl) ZHClientBlack
                    .service(ChatMsgService.class);
            // A compat may leave the payload unset; UnknownPayload keeps later code from seeing
            // null.
            if (msg.getPayload() == null) {
                msg.setPayload(new UnknownPayload());
            }
            msgService.insertCompatMessage(msg);
            return msg;
        }
        // Types 256 and above are read straight from the cached column indexes, in the same layout
        // that save writes.
        final ZHMessage receivedMsg =
                new ZHMessage(cursor.getString(INDEX_MAPPING.get("msg_id")));
        receivedMsg.setSenderId(cursor.getLong(INDEX_MAPPING.get("msg_from")));
        receivedMsg.setTargetId(cursor.getLong(INDEX_MAPPING.get("msg_to")));
        receivedMsg
                .setDirection(MsgDirection.typeOfValue(cursor.getInt(INDEX_MAPPING.get("msg_direction"))));
        receivedMsg.setStatus(MsgStatus.typeOfValue(cursor.getInt(INDEX_MAPPING.get("msg_status"))));
        receivedMsg.setTime(cursor.getLong(INDEX_MAPPING.get("msg_datatime")));
        receivedMsg.setSequence(cursor.getLong(INDEX_MAPPING.get("msg_sequence")));
        receivedMsg.setLocalSequence(cursor.getLong(INDEX_MAPPING.get("msg_local_sequence")));

        Payload payload = MessageParser.getPayloadInstance(type);
        // The payload is attached before it is read, so updatePayload below receives the message
        // with its filled-in payload.
        receivedMsg.setPayload(payload);

        byte[] data = cursor.getBlob(INDEX_MAPPING.get("msg_multimedia"));
        Record.RecordReader reader = Record.getReader(data);

        try {
            if (payload.readFrom(reader)) {
                // 如果返回值为true,则说明该Payload进行过数据的改造，需要将其保存到数据库中
                ChatMsgService msgService = (ChatMsgService) ZHClientBlack
                        .service(ChatMsgService.class);
                msgService.updatePayload(receivedMsg);
            }
        } catch (MalformedRecordException e) {
            e.printStackTrace();
        }

        return receivedMsg;
    }

    /**
     * Base for the per-type readers in adapter; subclasses read a row through columnIndex, which
     * depends on restore having built INDEX_MAPPING.
     */
    public static class MsgCompat {

        /**
         * Unboxes the cached index, so a name that createIndexMapping did not put throws
         * NullPointerException.
         */
        protected final int columnIndex(final String column) {
            return INDEX_MAPPING.get(column);
        }

        /**
         * The base reader sets only the id; restore then replaces the null payload with
         * UnknownPayload.
         */
        public ZHMessage readRecord(Cursor cursor) {
            return new ZHMessage(cursor.getString(columnIndex("msg_id")));
        }
    }
}
