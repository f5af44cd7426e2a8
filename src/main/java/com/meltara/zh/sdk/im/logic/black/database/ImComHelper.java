/*
 * Opens and migrates the encrypted common database through SQLCipher's open helper at schema
 * version 31. onCreate builds the active-user table, the avatar tables and the config table at
 * once. onUpgrade checks each version threshold in ascending order, so a file from any older
 * version gets every later step. Column additions are guarded by checkColumnExists, so a column
 * already present is not added twice.
 */
package com.meltara.zh.sdk.im.logic.black.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.logic.black.database.table.ImConfigTable;
import com.meltara.zh.sdk.im.logic.black.service.avatar.AvatarServiceImpl;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ImComHelper extends SQLiteOpenHelper {

    public ImComHelper(Context context, String name) {
        // postKey runs after the passphrase is applied. Setting kdf_iter there fixes the
        // key-derivation iteration count, which has to match the one the file was written with for
        // it to open.
        super(context, name, null, 31, new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {
            }

            @Override
            public void postKey(SQLiteDatabase database) {
                database.rawExecSQL("PRAGMA kdf_iter=4000;");
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("ImComHelper","common db create");
        db.execSQL("CREATE TABLE IF NOT EXISTS activeuser (user_id INT64,pwd TEXT,token TEXT,status INTEGER,channel TEXT,open_id TEXT,device_id TEXT);");
        // Avatar tables are created by AvatarServiceImpl, which also migrates them in onUpgrade.
        AvatarServiceImpl.onDBCreate(db);
        db.execSQL(ImConfigTable.getCreateSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("ImComHelper","common db upgrade");
        // The thresholds are separate ifs, not else-ifs. A file at version 14 runs the <15, <23,
        // <24 and <31 steps in that order, plus the avatar update.
        if (oldVersion < 15) {
            if (!checkColumnExists(db,"activeuser","channel")) {
                ZLog.D("add channel column");
                db.execSQL("ALTER TABLE activeuser ADD channel TEXT;");
            }
        }
        if (oldVersion < 23) {
            if (!checkColumnExists(db,"activeuser","open_id")) {
                db.execSQL("ALTER TABLE activeuser ADD open_id TEXT;");
            }
        }

        if (oldVersion < 24) {
            if (!checkColumnExists(db,"activeuser","device_id")) {
                db.execSQL("ALTER TABLE activeuser ADD device_id TEXT;");
            }
        }
        // This runs on every upgrade whatever the old version, after the activeuser columns are in
        // place, and receives both version numbers.
        AvatarServiceImpl.onDBUpdate(db, oldVersion, newVersion);
        // Gives files older than 31 the config table that onCreate makes for new files at this
        // version.
        if (oldVersion < 31) {
            db.execSQL(ImConfigTable.getCreateSql());
        }
    }

    /**
     * Returns true as soon as sqlite_master has a row named stable whose CREATE text contains
     * scolumn anywhere, matched with LIKE (case-insensitive for ASCII letters). It does not parse
     * the column list. A query error is printed and yields false, so the caller goes on to run its
     * ALTER.
     */
    private boolean checkColumnExists(SQLiteDatabase db ,String stable, String scolumn) {
        boolean re = false;
        Cursor c = null;
        String sql = "select * from sqlite_master where name = ? and sql like ?";
        try {
            c = db.rawQuery(sql,new String[]{stable,"%" + scolumn + "%"});
            if (c != null && c.moveToFirst()) {
                re = true;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return re;
    }

}
