package com.meltara.zh.sdk.baselib.pub;

import android.content.Context;
import android.net.Uri;

import com.meltara.zh.sdk.baselib.db.base.IDbStorage;
import com.meltara.zh.sdk.baselib.db.base.QueryParams;
import com.meltara.zh.sdk.baselib.db.compact.UserConfigTable;
import com.meltara.zh.sdk.baselib.db.config.DefConfigTable;
import com.meltara.zh.sdk.baselib.log.store.LogTable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 公共数据库 zpub.db：用户配置、配置参数及各类日志表
 *
 * Registered by ZhDefProvider under its name. Uris look like content://auth/zpub.db/table, and a
 * config module adds one more segment (content://auth/zpub.db/zh_config_in/MODULE), so the table is
 * always the second path segment.
 */
public class PubDbStorage implements IDbStorage {

    private static final String DB_NAME = "zpub.db";
    private static final int DB_VERSION = 1;

    private final Context context;
    private String authority;
    private SQLiteDatabase database;

    public PubDbStorage(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return DB_NAME;
    }

    /**
     * The caller's selection is used as given. Config tables are read in id order unless the
     * caller sorts.
     */
    @Override
    public QueryParams getQueryParams(Uri uri, String selection, String[] selectionArgs) {
        QueryParams params = new QueryParams();
        params.table = uri.getPathSegments().get(1);
        params.tablesWithJoins = params.table;
        params.selection = selection;
        if (DefConfigTable.TABLE_NAME_OUT.equals(params.table)) {
            params.orderBy = DefConfigTable.DEFAULT_ORDER;
        } else if (DefConfigTable.TABLE_NAME_INNER.equals(params.table)) {
            params.orderBy = DefConfigTable.TABLE_NAME_INNER + "." + DefConfigTable.ID;
        }
        return params;
    }

    @Override
    public void setAuthority(String authority) {
        this.authority = authority;
    }

    /**
     * Opened on first use. The file is not encrypted, so the key is empty.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database == null) {
            database = new PubDbHelper(context).getWritableDatabase("");
        }
        return database;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    private static class PubDbHelper extends SQLiteOpenHelper {

        PubDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION, null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(UserConfigTable.TABLE_SQL);
            db.execSQL(DefConfigTable.getCreateSql(DefConfigTable.TABLE_NAME_OUT));
            db.execSQL(DefConfigTable.getCreateSql(DefConfigTable.TABLE_NAME_INNER));
            db.execSQL(LogTable.getCreateSql(LogTable.TABLE_CRASH));
            db.execSQL(LogTable.getCreateSql(LogTable.TABLE_ERROR));
            db.execSQL(LogTable.getCreateSql(LogTable.TABLE_OPERATION));
            db.execSQL(LogTable.getCreateSql(LogTable.TABLE_BUSINESS));
        }

        /**
         * Every create statement is IF NOT EXISTS, so running them again adds only missing tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
