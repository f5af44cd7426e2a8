/*
 * Defines the config tables' names, column names, create statement and content URI. The inner and
 * the custom tables share this four-column layout and differ only in table name.
 */
package com.meltara.zh.sdk.baselib.db.config;

import android.net.Uri;
import android.provider.BaseColumns;

import com.meltara.zh.sdk.baselib.db.ZhDefProvider;

/**
 * 默认的配置存储表
 *
 */
public class DefConfigTable implements BaseColumns {
    public static final String TABLE_NAME_OUT = "zh_config_out";
    public static final String TABLE_NAME_INNER = "zh_config_in";
    /**
     * Resolves to "zh_config_out._id", qualified with the custom table's name.
     */
    public static final String DEFAULT_ORDER = TABLE_NAME_OUT + "." + DefConfigTable._ID;

    public static final String ID = _ID;
    public static final String MODULE = "module";
    public static final String KEY = "key";
    public static final String VALUE = "value";

    private static final String[] ALL_COLUMNS = new String[] {ID, MODULE, KEY, VALUE};
    /**
     * getCreateSql fills the %s with a table name. Because (module, key) is unique with ON
     * CONFLICT REPLACE, inserting an existing module and key replaces the old row instead of
     * failing.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS  %s ( "
            + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + MODULE + " TEXT, "
            + KEY + " TEXT NOT NULL, "
            + VALUE + " TEXT , "

            // 限定(module,key)的组合保持唯一
            + "CONSTRAINT unique_name UNIQUE (" + MODULE + ", " + KEY + ") "
            + "ON CONFLICT REPLACE "

            + ");";

    /**
     * A null projection means all columns, so it counts as a match. Otherwise an entry matches by
     * exact name or in a table-qualified form: "zh_config_out.key" matches, while a projection of
     * only "_id" returns false.
     */
    public static boolean hasColumns(String[] projection) {
        if (projection == null) return true;

        for (String c : projection) {
            if (c.equals(MODULE) || c.contains("." + MODULE)) return true;
            if (c.equals(KEY) || c.contains("." + KEY)) return true;
            if (c.equals(VALUE) || c.contains("." + VALUE)) return true;
        }
        return false;
    }

    public static Uri getContentUri(String tableName) {
        return ZhDefProvider.generateUri("zpub.db", tableName);
    }

    public static String getCreateSql(String tableName) {
        return String.format(SQL_CREATE_TABLE, tableName);
    }

}
