/*
 * Migrates rows of the session table to newer layouts during database upgrades. updateRawV12 reads
 * every session and looks up its group, public entity, draft message and last message through the
 * other old-schema DAOs. It then rewrites the tag, last message id, status, draft id and session
 * type of each row. updateRawV13 remaps the stored message and draft type codes, then deletes one
 * message type from each peer's own message table. getSessionListV25 reads only the peer ids. All
 * work runs on the SQLCipher database passed in.
 */
package com.meltara.zh.sdk.im.logic.black.database.oldupdate;

import android.database.Cursor;
import android.util.Log;

import com.meltara.zh.sdk.frame.utils.ZLog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionDAO {

    // Maps a message type code of the old schema to the current one
    private static int getMsgTypeFromOld(int msgType) {
        // Example: old 10 and old 2 both become 257, and any code not listed, such as 4, falls to
        // 256.
        switch (msgType) {
            case 3:
                return 258;
            case 10:
            case 2:
                return 257;
            case 1:
                return 260;
            case 64:
                return 267;
            case 67:
                return 271;
            case 66:
                return 272;
            case 20:
                return 269;
            case 8:
                return 261;
            case 57:
                return 266;
            case 15:
                return 268;
            case 14:
                return 259;
            case 56:
                return 265;
            case 55:
                return 263;
            case 252:
                return 511;
            default:
                return 256;
        }
    }

    /**
     * A deleted flag overrides everything and gives 8. Old statuses 1, 3, 5 and 6 map to 4, 3, 2
     * and 7. Any other status falls through to the direction check, where direction 1 gives 6 if
     * read and 5 if unread, and every remaining case gives 0. For example, an undeleted, unread
     * message with status 2 and direction 1 yields 5.
     */
    private static int getStatusFromOld(MessageBase msg) {
        if (msg.isDelete()) {
            return 8;
        }
        int status = msg.getMsgStatus();
        switch (status) {
            case 1:
                return 4;
            case 3:
                return 3;
            case 5:
                return 2;
            case 6:
                return 7;
        }

        if (msg.getDirection() == 1) {
            return msg.isRead() ?
                    6 : 5;
        }

        return 0;
    }

    /**
     * Old session types 2 and 8 both become 1 and take their mask and customer flags from the
     * group row. Type 4 becomes 3 and 0 stays 0. Every other type becomes 2 and is masked when its
     * public entity says so. Each UPDATE is keyed by peerid alone.
     */
    public static void updateRawV12(SQLiteDatabase db) {
        List<RCSSession> sessionList = getSessionListRawV12(db);

        for (RCSSession session : sessionList) {
            // Both flags are reset for each session, so a value from the previous iteration never
            // carries over.
            boolean isMask = false,isCustomer = false;
            if (session.getSessionType() == 2
                    || session.getSessionType() == 8) {
                isCustomer = false;
                session.setSessionType(1);
                // When no group row exists for the peer, both flags stay false.
                RCSGroup rcsGroup = GroupDAO.getGroupRawV12(db, session.getPeerId());
                if (rcsGroup != null) {
                    isMask = rcsGroup.getMsgType() == 2;
                    isCustomer = rcsGroup.getGroupType() == 2;
                }
            } else if (session.getSessionType() == 4) {
                session.setSessionType(3);
            } else if (session.getSessionType() == 0) {
                session.setSessionType(0);
            } else {
                session.setSessionType(2);
                PublicEntity publicEntity = PublicDAO.getOneRawV12(db, session.getPeerId());
                if (publicEntity != null && publicEntity.isMsgUntroble()) {
                    isMask = true;
                }
            }
            // The four flags are packed into one JSON string for the tag column; a JSONException
            // from put is only printed, so the tag may then hold fewer keys.
            JSONObject tagObj = new JSONObject();
            try {
                tagObj.put("isTop", session.isTop());
                tagObj.put("isAtMe", session.isAtMe());
                tagObj.put("isMask", isMask);
                tagObj.put("isCustomer", isCustomer);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String tag = tagObj.toString();

            // An empty id is written when the session has no positive draft time or no draft
            // message is found.
            String draftMsgId = "";
            if (session.getDraftTime() > 0) {
                MessageBase draftMsg = MessageDAO.getDraftMessageRaw(db, String.valueOf(session.getPeerId()));
                if (draftMsg != null) {
                    draftMsgId = draftMsg.getMessageId();
                }
            }

            MessageBase lastMsg = MessageDAO.getLastMessageRawV12(db, String.valueOf(session.getPeerId()));
            String msgId = "";
            // With no last message, the id stays empty and the status defaults to 6.
            int msgStatus = 6;
            if (lastMsg != null) {
                msgId = lastMsg.getMessageId();
                msgStatus = getStatusFromOld(lastMsg);
            }

            // Values are concatenated into the SQL text: tag and ids sit inside single quotes,
            // while status, type and peerid are written as bare numbers.
            String sql = "UPDATE " + "session" + " set " +
                    "tag" + "='" + tag + "'," +
                    "last_msgid" + "='" + msgId + "'," +
                    "msg_status" + "=" + msgStatus + "," +
                    "draft_msgid" + "='" + draftMsgId + "'," +
                    "session_type" + "=" + session.getSessionType() +
                    " where " + "peerid" + "=" + session.getPeerId();
            ZLog.D(session.getName() + " " + sql);
            // execSQL is not guarded here, so an exception stops the loop and leaves the remaining
            // sessions unchanged.
            db.execSQL(sql);
        }
    }

    /**
     * Any exception while querying or reading ends the loop and returns the sessions read so far,
     * possibly none. The cursor is closed either way.
     */
    public static List<RCSSession> getSessionListRawV12(SQLiteDatabase db) {
        List<RCSSession> sessionList = new ArrayList<RCSSession>();
        Cursor c = null;
        try {
            String sql = "select * from " + "session";
            c = db.rawQuery(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    sessionList.add(createSessionV12(c));
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sessionList;
    }

    /**
     * Every named column must be present, since a missing one makes the cursor read fail. is_top
     * and is_atme count as true only when equal to 1, while is_show is true for any non-zero
     * value.
     */
    private static RCSSession createSessionV12(Cursor c) {
        int session_type = c.getInt(c.getColumnIndex("session_type"));
        long peer_id = c.getLong(c.getColumnIndex("peerid"));
        RCSSession session = SessionFactory.createSession(peer_id, session_type);
        session.setName(c.getString(c.getColumnIndex("name")));
        session.setShow(c.getInt(c.getColumnIndex("is_show")) != 0);
        session.setUnreadCount(c.getInt(c.getColumnIndex("unread_count")));
        session.setMsgType(c.getInt(c.getColumnIndex("msg_type")));
        session.setMsgStatus(c.getInt(c.getColumnIndex("msg_status")));
        session.setMsgContent(c.getString(c.getColumnIndex("msg_content")));
        session.setMsgTime(c.getLong(c.getColumnIndex("msg_time")));
        session.setDraftContent(c.getString(c.getColumnIndex("draft_content")));
        session.setDraftTime(c.getLong(c.getColumnIndex("draft_time")));
        session.setTop(c.getInt(c.getColumnIndex("is_top")) == 1);
        session.setAtMe(c.getInt(c.getColumnIndex("is_atme")) == 1);
        return session;
    }

    /**
     * For each session, this writes the remapped msg_type, msg_status and draft_type. It then
     * deletes rows with msg_type 68 from the per-peer table, whose name is "message" followed by
     * the peer id, for example message12345 for peer 12345. The UPDATE is unguarded, so a failure
     * there stops the loop. The delete is guarded, so any failure there, such as a missing table,
     * is ignored.
     */
    public static void updateRawV13(SQLiteDatabase db) {
        List<RCSSession> sessionList = getSessionListRawV13(db);

        for (RCSSession session : sessionList) {
            int msgType = getMsgTypeFromOld(session.getMsgType());
            int draftMsgType = getMsgTypeFromOld(session.getDraftMsgType());

            // Status codes 1 and 4 swap meaning in the new schema
            int msgStatus = session.getMsgStatus();
            if (msgStatus == 1) {
                msgStatus = 4;
            } else if (msgStatus == 4) {
                msgStatus = 1;
            }
            String sql = "UPDATE " + "session" + " set " +
                    "msg_type" + "=" + msgType + "," +
                    "msg_status" + "=" + msgStatus + "," +
                    "draft_type" + "=" + draftMsgType +
                    " where " + "peerid" + "=" + session.getPeerId();
            ZLog.D(session.getName() + " " + sql);
            db.execSQL(sql);
            String tableName = "message" + session.getPeerId();
            String delStr = "delete from " + tableName
                    + " where " + "msg_type" + "=68";
            ZLog.D(session.getName() + " " + delStr);
            Log.i("video_chat", delStr);
            try {
                db.execSQL(delStr);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A failure of the query itself returns an empty list, and the cursor is always closed.
     */
    public static List<RCSSession> getSessionListRawV13(SQLiteDatabase db) {
        List<RCSSession> sessionList = new ArrayList<RCSSession>();
        Cursor c = null;
        try {
            String sql = "select * from " + "session";
            c = db.rawQuery(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    // A row that fails to read is skipped, so the later sessions are still remapped.
                    try {
                        sessionList.add(createSessionV13(c));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sessionList;
    }

    /**
     * Besides peer id and session type, only name, message type, status and draft type are read,
     * which are the fields the V13 remapping uses.
     */
    private static RCSSession createSessionV13(Cursor c) {
        int session_type = c.getInt(c.getColumnIndex("session_type"));
        long peer_id = c.getLong(c.getColumnIndex("peerid"));
        RCSSession session = SessionFactory.createSession(peer_id, session_type);
        session.setName(c.getString(c.getColumnIndex("name")));

        session.setMsgType(c.getInt(c.getColumnIndex("msg_type")));
        session.setMsgStatus(c.getInt(c.getColumnIndex("msg_status")));
        session.setDraftMsgType(c.getInt(c.getColumnIndex("draft_type")));
        return session;
    }

    /**
     * The id is read by position 0 because the query selects only that column. A failure mid-read
     * prints the trace and returns the ids collected so far.
     */
    public static List<Long> getSessionListV25(SQLiteDatabase db) {
        List<Long> sessionList = new ArrayList<Long>();
        Cursor c = null;
        try {
            String sql = "select " + "peerid" + " from " + "session";
            c = db.rawQuery(sql, null);
            if (c != null) {
                while (c.moveToNext()) {
                    sessionList.add(c.getLong(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sessionList;
    }
}
