/*
 * Names the four log tables and the columns they share, and builds each table's content URI and
 * CREATE TABLE statement from a table name.
 */
package com.meltara.zh.sdk.baselib.log.store;

import android.net.Uri;

import com.meltara.zh.sdk.baselib.db.ZhDefProvider;

public class LogTable {

    public static final String TABLE_CRASH = "log_crash";
    public static final String TABLE_ERROR = "log_error";
    public static final String TABLE_OPERATION = "log_operation";
    public static final String TABLE_BUSINESS = "log_business";

    public static final String ID = "id";
    public static final String TIME = "time";
    public static final String CONTENT = "content";

    //创建表的SQL语句
    public static final String TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS %s (" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    TIME + " TEXT," +
                    CONTENT + " BLOB NOT NULL);";

    public static Uri getContentUri(String tableName) {
        // All four tables share the same database name, so their URIs differ only by table name.
        return ZhDefProvider.generateUri("zpub.db", tableName);
    }

    /**
     * Puts the table name into TABLE_SQL's %s, e.g. log_error gives CREATE TABLE IF NOT EXISTS
     * log_error (...).
     */
    public static String getCreateSql(String tableName) {
        return String.format(TABLE_SQL, tableName);
    }
}
