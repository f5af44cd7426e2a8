/*
 * Defines the key/value user config table: its column names, a CREATE statement that makes
 * user_key the primary key so each key holds one value, and a content Uri built from the zpub.db
 * database name and the table name.
 */
package com.meltara.zh.sdk.baselib.db.compact;

import android.net.Uri;

import com.meltara.zh.sdk.baselib.db.ZhDefProvider;

public class UserConfigTable {
    public static final String TABLE_NAME = "useronfig";
    /**
     * 用户配置表KEY
     */
    public static final String USER_KEY = "user_key";
    /**
     * 用户配置表Value
     */
    public static final String USER_VALUE = "user_value";
    public static final String TABLE_SQL = "CREATE TABLE  IF NOT EXISTS " + TABLE_NAME + " ("
            + USER_KEY + " TEXT PRIMARY KEY,"
            + USER_VALUE + " TEXT"
            + ");";

    public static Uri getContentUri() {
        return ZhDefProvider.generateUri("zpub.db", UserConfigTable.TABLE_NAME);
    }
}
