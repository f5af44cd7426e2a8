/*
 * Stores command messages in the command_message_tb table through InnerProvider, addressing it
 * with a content URI built from the table name. Inserting first makes sure the table exists, then
 * maps each CmdMsg field to its column. Lookup by message ID maps a cursor row back to a CmdMsg.
 * Both calls catch failures and report them in logs instead of throwing, signalling them with -1
 * or null.
 */
package com.meltara.zh.sdk.im.logic.black.service.cmdmsg;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.baselib.utils.log.FinLog;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.ProviderExecSQL;

/**
 * 命令DB操作
 *
 */
public class CmdMsgDAO {
    private static final String TAG = "CmdMsgDAO";

    /**
     * 获得Uri
     *
     * @param tableName
     * @return
     */
    public static Uri getTableUri(String tableName) {
        StringBuilder builder = new StringBuilder("content://");
        builder.append("com.feinno.teatalkavsdk.guagua.user");
        builder.append("/");
        builder.append(tableName);
        return Uri.parse(builder.toString());
    }

    /**
     * 插入命令消息
     *
     * @param scm
     * @return
     */
    public static long insertCommandMsg(CmdMsg scm) {
        // scm is dereferenced before the try block, so a null argument throws here rather than
        // returning -1.
        ZLog.D(scm.getMessageId() + ":" + scm.getSequence() + " isRead:" + scm.isRead());

        String tableName = "command_message_tb";
        // Must run before the insert so that the first insert on a fresh database finds the table;
        // its boolean result is ignored.
        createCommandMsgTable(tableName); // 检查 【command_message_tb】是否存在和创建该表
        // Errors from building values or inserting are caught and logged here, and -1 is returned.
        try {
            Uri uri = getTableUri(tableName);
            ContentValues contentValues = createContentValues(scm);
            // Returns the provider's insert result; the callers in CmdMsgServiceImpl treat a value
            // above 0 as a stored row.
            return InnerProvider.insert(uri, contentValues);
        } catch (Exception e) {
            FinLog.e(TAG, "insertCommandMsg-> messageId=" + scm.getMessageId() + " " + e);
            return -1;
        }
    }

    /**
     * 查找命令消息
     *
     * @param messageId
     * @return
     */
    public static CmdMsg findCommandMessage(String messageId) {
        // Stays null when the query gives no cursor, matches no row or throws.
        CmdMsg message = null;
        Cursor cursor = null;
        try {
            String selection = "msg_id=?";
            String[] selectionArgs = new String[]{messageId};
            String tableName = "command_message_tb";
            Uri uri = getTableUri(tableName);
            cursor = InnerProvider.query(uri, null, selection, selectionArgs, null);
            // A null cursor returns at once; the finally block still runs but has nothing to
            // close.
            if (cursor == null) {
                return null;
            }

            // Walks all matching rows and keeps the last one; under the msg_id primary key
            // declared in createCommandMsgTable there is at most one.
            while (cursor.moveToNext()) {
                message = createMessageBase(cursor);
            }
        } catch (Exception e) {
            FinLog.e(TAG, "findMessage->");
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.MESSAGE_SUBTYPE_GET_MSG_BY_ID).content(
                    "查询消息异常  messageId=" + messageId).stack(e));
        } finally {
            // Closed on every path, including after an exception part-way through reading.
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * 创建命令表
     *
     * @param tableName
     * @return
     */
    private static boolean createCommandMsgTable(String tableName) {
        ZLog.D(tableName);
        // Issues the DDL only when the table is missing, returning true only in that case and
        // false when it already exists.
        if (!ProviderExecSQL.tableIsExist(null, tableName)) {// 查询该表是否存在
            // Column names here must match the keys in createContentValues and the lookups in
            // createMessageBase; msg_multimedia is declared but neither written nor read by this
            // class.
            String DDL = "CREATE TABLE IF NOT EXISTS command_message_tb (" + //
                    "msg_id TEXT PRIMARY KEY," + //
                    "msg_direction INTEGER," + //
                    "msg_content TEXT," + //
                    "msg_type INTEGER," + //
                    "msg_from INT64," + //
                    "msg_to INT64," + //
                    "msg_datatime INT64," + //
                    "msg_status INTEGER," + //
                    "msg_sequence INT64," + //
                    "msg_local_sequence INT64," + //
                    "msg_multimedia BLOB" + //
                    ");";

            ProviderExecSQL.execSQL(null, String.format(DDL));
            return true;
        }
        return false;
    }

    /**
     * 表结构
     *
     * @param cursor
     * @return
     */
    private static CmdMsg createMessageBase(Cursor cursor) {
        CmdMsg command = new CmdMsg();
        // Each column is looked up by name, so these names must stay in step with the DDL,
        // including the spelling msg_datatime.
        command.setMessageId(cursor.getString(cursor.getColumnIndex("msg_id")));
        command.setDirection(cursor.getInt(cursor.getColumnIndex("msg_direction")));
        command.setType(cursor.getInt(cursor.getColumnIndex("msg_type")));
        command.setContent(cursor.getString(cursor.getColumnIndex("msg_content")));
        command.setFrom(cursor.getLong(cursor.getColumnIndex("msg_from")));
        command.setTo(cursor.getLong(cursor.getColumnIndex("msg_to")));
        command.setMsgStatus(cursor.getInt(cursor.getColumnIndex("msg_status")));
        command.setDatetime(cursor.getLong(cursor.getColumnIndex("msg_datatime")));
        command.setSequence(cursor.getLong(cursor.getColumnIndex("msg_sequence")));
        command.setLocalSequence(cursor.getLong(cursor.getColumnIndex("msg_local_sequence")));
        return command;
    }

    /**
     * 获取数据表字段值
     *
     * @param command
     * @return
     */
    private static ContentValues createContentValues(CmdMsg command) {
        ContentValues values = new ContentValues();
        // Writes ten columns whose keys must equal the DDL names; senderUserId and isRead have no
        // column and are not written.
        values.put("msg_id", command.getMessageId());
        values.put("msg_direction", command.getDirection());
        values.put("msg_type", command.getType());
        values.put("msg_content", command.getContent());
        values.put("msg_from", command.getFrom());
        values.put("msg_to", command.getTo());
        values.put("msg_status", command.getMsgStatus());
        values.put("msg_datatime", command.getDateTime());
        values.put("msg_sequence", command.getSequence());
        values.put("msg_local_sequence", command.getLocalSequence());
        return values;
    }
}
