/*
 * Creates and migrates one user's encrypted database at schema version 32, using the same
 * SQLCipher kdf_iter hook as the common database. onCreate builds the full current schema:
 * sessions, group tables, keyboard menu items, favorites, themes, contacts, public accounts,
 * attachments, config and friend applications. onUpgrade replays every version step above the
 * stored version in ascending order. It uses checkColumnExists and checkTableExists so columns and
 * tables that already exist are skipped. A fresh file never goes through onUpgrade, so onCreate
 * must already contain every column the steps add.
 */
package com.meltara.zh.sdk.im.logic.black.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.database.oldupdate.SessionDAO;
import com.meltara.zh.sdk.im.logic.black.database.table.ContactTable;
import com.meltara.zh.sdk.im.logic.black.database.table.FriendApplyTable;
import com.meltara.zh.sdk.im.logic.black.database.table.ImConfigTable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ImUserHelper extends SQLiteOpenHelper {

    /**
     * Static and shared by all helpers. onCreate sets it true and onUpgrade sets it false; an open
     * at the current version leaves it unchanged. It reflects whichever of the two callbacks ran
     * most recently in the process.
     */
    public static boolean isFirstInstall = false;

    public ImUserHelper(Context context, String name) {
        // Any file stored at a version below 32 goes through onUpgrade on open; a new file goes
        // through onCreate.
        super(context, name, null, 32, new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {
            }

            @Override
            public void postKey(SQLiteDatabase database) {
                // Same iteration count as the common database; an existing file only opens with
                // the count it was written with.
                database.rawExecSQL("PRAGMA kdf_iter=4000;");
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        isFirstInstall = true;
        Log.i("ImUserHelper","user db create");
        // peerid is the primary key, so there is at most one row per conversation peer.
        // unread_count and the two time columns default to 0, so a newly inserted session starts
        // with nothing unread.
        db.execSQL("CREATE TABLE IF NOT EXISTS session (peerid INT64 PRIMARY KEY,session_type INTEGER,name TEXT,tag TEXT,unread_count INTEGER DEFAULT 0," +
                "last_msgid TEXT,msg_type INTEGER,msg_status INTEGER,msg_content TEXT,msg_time INT64 DEFAULT 0," +
                "draft_msgid TEXT,draft_type INTEGER,draft_content TEXT,draft_time INT64 DEFAULT 0);");
        //mapping table between users and groups
        db.execSQL("CREATE TABLE IF NOT EXISTS group_mapping (group_id INT64,user_id INT64, " +
                "PRIMARY KEY(group_id, user_id));");
        // group_counts defaults to 1 and group_apply_type to 2. The <16 upgrade step adds
        // group_apply_type with the same default, so new and migrated rows agree.
        db.execSQL("CREATE TABLE IF NOT EXISTS RCSGroup (group_id INT64 PRIMARY KEY,group_name TEXT," +
                "group_max_count INTEGER,group_version INT64," +
                "group_creator_id INT64," +
                "group_message_type INTEGER," +
                "group_is_top INTEGER," +
                "group_intro TEXT," +
                "group_type INTEGER," +
                "group_alias TEXT," +
                "group_portrait_id TEXT," +//群头像 id
                "group_counts INTEGER DEFAULT 1," +//群成员个数
                "group_apply_type INTEGER DEFAULT 2," +
                "group_announcement TEXT);");//群公告
        // The composite key (systemID, menuID) lets the same menuID appear under different
        // systems. The identical statement is repeated in the <29 upgrade step.
        db.execSQL("CREATE TABLE IF NOT EXISTS KeyboardItem (title TEXT NOT NULL," +//标题
                "targetUrl TEXT," +
                "icon TEXT," +
                "systemID TEXT," +
                "menuID TEXT NOT NULL," +
                "tag INTEGER," +
                "sessionType TEXT," +
                "extendStr TEXT," +
                "userID TEXT," +
                "reFreshTime INT64," +
                "deleteTag INTEGER DEFAULT 0," +
                "iconData BLOB, " +
                "PRIMARY KEY(systemID,menuID));");

        // Keyed by message id, so each message is stored in favorites at most once. The <14 step
        // adds msg_status with default 1 to older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS favorite_msg(msg_id TEXT PRIMARY KEY,key INT64,insert_time INT64,message_value BLOB,sync_server INTEGER,msg_status INTEGER);");

        db.execSQL("CREATE TABLE IF NOT EXISTS session_theme (id  INTEGER PRIMARY KEY autoincrement,theme_id INT64,user_id INT64,token TEXT,name TEXT,status INTEGER," +
                "is_inner INTEGER,theme_path TEXT,icon_path TEXT,md5 TEXT);");

        db.execSQL(ContactTable.getCreateSql());

        db.execSQL("CREATE TABLE IF NOT EXISTS PublicTable (public_id INT64 PRIMARY KEY,public_name TEXT,public_portrait_id TEXT,public_description TEXT,public_isreveive_message INT64," +
                "public_is_attentive INT64,public_is_secret INT64,public_menu_content BLOB,public_intro TEXT" +
                ",public_is_receivemsgcontrol INT64,public_is_msguntroublecontrol INT64,public_is_untrouble INT64," +
                "public_is_attentivecontrol INT64," +
                "public_can_favORforward INTEGER DEFAULT 1," +
                "public_can_fold INTEGER DEFAULT 0," +
                "public_show_history INT64,public_is_welcome INT64,public_chat_version INT64," +
                "public_sytem_top INTEGER DEFAULT 0," +
                "public_msg_time_limit INTEGER DEFAULT 0);");
        // Already includes pre_sign_url and gateway_url, which the <25 step adds to older files.
        db.execSQL("CREATE TABLE IF NOT EXISTS attachment(id TEXT PRIMARY KEY,status INTEGER,path TEXT,type INTEGER,size INT64,file_id TEXT," +
                " name TEXT,trans_size INT64, pre_sign_url TEXT, gateway_url TEXT);");
        // The config and friend-application tables use the same create SQL that the <31 and <32
        // upgrade steps run.
        db.execSQL(ImConfigTable.getCreateSql());
        db.execSQL(FriendApplyTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        isFirstInstall = false;
        // Logs the old and new version so the upgrade path taken can be read from the log.
        Log.i("ImUserHelper","fugai test " + oldVersion + " " + newVersion);
        // Each threshold is a separate if. A file at version 13 runs every block from <14 through
        // <32. A file at 25 runs only <26, <28, <29, <30, <31 and <32.
        if (oldVersion < 14) {
            if (!checkColumnExists(db, "session", "tag")) {
                db.execSQL("ALTER TABLE session ADD tag TEXT;");
            }
            if (!checkColumnExists(db, "session", "last_msgid")) {
                db.execSQL("ALTER TABLE session ADD last_msgid TEXT;");
            }
            if (!checkColumnExists(db, "session", "draft_msgid")) {
                db.execSQL("ALTER TABLE session ADD draft_msgid TEXT;");
            }
            if (!checkColumnExists(db, "session", "draft_type")) {
                db.execSQL("ALTER TABLE session ADD draft_type TEXT;");
            }
            if (!checkColumnExists(db, "PublicTable", "public_can_favORforward")) {
                db.execSQL("ALTER TABLE PublicTable ADD public_can_favORforward INTEGER DEFAULT 1;");
            }
            // Very old files may lack the whole attachment table, so this checks for the table
            // rather than a column.
            if (!checkTableExists(db, "attachment")) {
                db.execSQL("CREATE TABLE IF NOT EXISTS attachment(id TEXT PRIMARY KEY,status INTEGER,path TEXT,type INTEGER,size INT64,file_id TEXT," +
                        " name TEXT,trans_size INT64, pre_sign_url TEXT, gateway_url TEXT);");
            }
            if (!checkColumnExists(db,"favorite_msg","msg_status")) {
                db.execSQL("ALTER TABLE favorite_msg ADD msg_status INTEGER DEFAULT 1;");
            }
            // The raw session updates run after the session columns above exist. updateRawV13 runs
            // again in the <17 step, so a file below 14 goes through it twice.
            SessionDAO.updateRawV12(db);
            SessionDAO.updateRawV13(db);
        }

        if (oldVersion < 16) {
            if (!checkColumnExists(db, "RCSGroup", "group_apply_type")) {
                db.execSQL("ALTER TABLE RCSGroup ADD group_apply_type INTEGER DEFAULT 2;");
            }
        }

        if (oldVersion < 17) {
            if (!checkColumnExists(db, "PublicTable", "public_can_fold")) {
                db.execSQL("ALTER TABLE PublicTable ADD public_can_fold INTEGER DEFAULT 0;");
            }

            SessionDAO.updateRawV13(db);
        }

        if (oldVersion < 18) {
            if (!checkColumnExists(db, "RCSGroup", "group_announcement")) {
                db.execSQL("ALTER TABLE RCSGroup ADD group_announcement TEXT;");
            }
        }


        if (oldVersion < 21) {
            // Each rcs_contact column is checked on its own, so a table that already has some of
            // them only gets the missing ones.
            if (!checkColumnExists(db, "rcs_contact", "department")) {
                //用户部门名称
                db.execSQL("ALTER TABLE rcs_contact ADD department TEXT;");
            }
            if (!checkColumnExists(db, "rcs_contact", "email")) {
                //用户email
                db.execSQL("ALTER TABLE rcs_contact ADD email TEXT;");
            }
            if (!checkColumnExists(db, "rcs_contact", "extsysid")) {
                //用户extsysid
                db.execSQL("ALTER TABLE rcs_contact ADD extsysid TEXT;");
            }
            if (!checkColumnExists(db, "rcs_contact", "gender")) {
                //用户性别
                db.execSQL("ALTER TABLE rcs_contact ADD gender TEXT;");
            }
            if (!checkColumnExists(db, "rcs_contact", "mobilenumber")) {
                //用户手机号
                db.execSQL("ALTER TABLE rcs_contact ADD mobilenumber TEXT;");
            }
            if (!checkColumnExists(db, "rcs_contact", "officetel")) {
                //用户座机号
                db.execSQL("ALTER TABLE rcs_contact ADD officetel TEXT;");
            }
        }

        if (oldVersion < 22) {
            // Each PublicTable column is checked separately and added with its own default, so
            // columns already present are left as they are.
            if (!checkColumnExists(db, "PublicTable", "public_show_history")) {
                //是否显示公众号消息
                db.execSQL("ALTER TABLE PublicTable ADD public_show_history INTEGER DEFAULT 0;");
            }
            if (!checkColumnExists(db, "PublicTable", "public_is_welcome")) {
                //是否欢迎
                db.execSQL("ALTER TABLE PublicTable ADD public_is_welcome INTEGER DEFAULT 0;");
            }
            if (!checkColumnExists(db, "PublicTable", "public_sytem_top")) {
                //是否系统置顶
                db.execSQL("ALTER TABLE PublicTable ADD public_sytem_top INTEGER DEFAULT 0;");
            }
            if (!checkColumnExists(db, "PublicTable", "public_msg_time_limit")) {
                //是否设置消息时限
                db.execSQL("ALTER TABLE PublicTable ADD public_msg_time_limit INTEGER DEFAULT 0;");
            }
            if (!checkColumnExists(db, "PublicTable", "public_can_favORforward")) {
                //消息是否可以收藏和转发
                db.execSQL("ALTER TABLE PublicTable ADD public_can_favORforward INTEGER DEFAULT 0;");
            }

        }

        if (oldVersion < 23) {
            if (!checkColumnExists(db, "rcs_contact", "open_id")) {
                db.execSQL("ALTER TABLE rcs_contact ADD open_id TEXT;");
            }
        }

        // These two columns are also in onCreate's attachment table; older files get them here.
        if (oldVersion < 25) {
            if (!checkColumnExists(db, "attachment", "gateway_url")) {
                db.execSQL("ALTER TABLE attachment ADD gateway_url TEXT;");
            }
            if (!checkColumnExists(db, "attachment", "pre_sign_url")) {
                db.execSQL("ALTER TABLE attachment ADD pre_sign_url TEXT;");
            }
        }

        if(oldVersion<26){
            // Builds an index on each session's own message table. For example, id 42 gives index
            // msg_index_1_42 on message42 over (msg_local_sequence, msg_status). The failure for
            // one id is caught, so a missing table does not stop the other ids or the later steps.
            for(long id:SessionDAO.getSessionListV25(db)){
                try{
                    db.execSQL(String.format("CREATE INDEX IF NOT EXISTS msg_index_1_%s on message%s (msg_local_sequence,msg_status)",id,id));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        if (oldVersion < 28) {
            if (!checkColumnExists(db, "rcs_contact", "nick_name")) {
                db.execSQL("ALTER TABLE rcs_contact ADD nick_name TEXT;");
            }
        }

        if (oldVersion < 29) {
            // IF NOT EXISTS makes this create the table only when it is absent. For an existing
            // older KeyboardItem table, the checks below add each column it lacks instead.
            db.execSQL("CREATE TABLE IF NOT EXISTS KeyboardItem (title TEXT NOT NULL," +//标题
                    "targetUrl TEXT," +
                    "icon TEXT," +
                    "systemID TEXT," +
                    "menuID TEXT NOT NULL," +
                    "tag INTEGER," +
                    "sessionType TEXT," +
                    "extendStr TEXT," +
                    "userID TEXT," +
                    "reFreshTime INT64," +
                    "deleteTag INTEGER DEFAULT 0," +
                    "iconData BLOB, " +
                    "PRIMARY KEY(systemID,menuID));");

            if (!checkColumnExists(db, "KeyboardItem", "userID")) {
                db.execSQL("ALTER TABLE KeyboardItem ADD userID TEXT;");
            }
            if (!checkColumnExists(db, "KeyboardItem", "reFreshTime")) {
                db.execSQL("ALTER TABLE KeyboardItem ADD reFreshTime INT64;");
            }
            if (!checkColumnExists(db, "KeyboardItem", "iconData")) {
                db.execSQL("ALTER TABLE KeyboardItem ADD iconData BLOB;");
            }
            if (!checkColumnExists(db, "KeyboardItem", "deleteTag")) {
                db.execSQL("ALTER TABLE KeyboardItem ADD deleteTag INTEGER DEFAULT 0;");
            }
        }

        if (oldVersion < 30) {
            if (!checkColumnExists(db, "rcs_contact", "detail_url")) {
                db.execSQL("ALTER TABLE rcs_contact ADD detail_url TEXT;");
            }
        }
        if (oldVersion < 31) {
            db.execSQL(ImConfigTable.getCreateSql());
        }
        if (oldVersion < 32) {
            // Adds the friend-application table before the new contact columns, using the same
            // create SQL as onCreate.
            db.execSQL(FriendApplyTable.getCreateSql());
            if (!checkColumnExists(db, "rcs_contact", "remark")) {
                db.execSQL("ALTER TABLE rcs_contact ADD remark TEXT;");
            }
            if (!checkColumnExists(db, "rcs_contact", "realName")) {
                db.execSQL("ALTER TABLE rcs_contact ADD realName TEXT;");
            }
            if (!checkColumnExists(db, "rcs_contact", "msgSet")) {
                db.execSQL("ALTER TABLE rcs_contact ADD msgSet INTEGER;");
            }
            if (!checkColumnExists(db, "rcs_contact", "relation")) {
                db.execSQL("ALTER TABLE rcs_contact ADD relation INTEGER;");
            }
            if (!checkColumnExists(db, "rcs_contact", "version")) {
                db.execSQL("ALTER TABLE rcs_contact ADD version INTEGER;");
            }
        }
    }

    /**
     * Returns true once sqlite_master has a row named stable whose CREATE text contains scolumn
     * anywhere, matched with LIKE (case-insensitive for ASCII letters). It does not parse the
     * column list. A query error is logged and yields false, so the caller then runs its ALTER.
     */
    private boolean checkColumnExists(SQLiteDatabase db ,String stable, String scolumn) {
        boolean re = false;
        Cursor c = null;
        String sql = "select * from sqlite_master where name = ? and sql like ?";
        try {
            c = db.rawQuery(sql, new String[]{stable, "%" + scolumn + "%"});
            if (c != null && c.moveToFirst()) {
                re = true;
            }
            ZLog.D("re is " + re + " " + scolumn);
        } catch (Exception e) {
            ZLog.D(e.toString());
        } finally {
            // The cursor is closed in finally, so it is released even when rawQuery or moveToFirst
            // throws.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return re;
    }

    /**
     * Matches on name alone, so any sqlite_master entry with that name counts as present, whatever
     * its type. A query error is logged and yields false.
     */
    private boolean checkTableExists(SQLiteDatabase db ,String stable) {
        boolean re = false;
        Cursor c = null;
        String sql = "select * from sqlite_master where name = ?";
        try {
            c = db.rawQuery(sql, new String[]{stable});
            if (c != null && c.moveToFirst()) {
                re = true;
            }
            ZLog.D("re is " + re + " " + stable);
        } catch (Exception e) {
            ZLog.D(e.toString());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return re;
    }
}
