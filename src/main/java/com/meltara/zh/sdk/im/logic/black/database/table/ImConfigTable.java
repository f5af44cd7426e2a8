/*
 * Defines the im_config module and key to value table. It can be reached under both the user and
 * the common authorities, and the class also gives the SQL that creates it.
 */
package com.meltara.zh.sdk.im.logic.black.database.table;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * BaseColumns supplies the _ID constant that names the _id column below.
 */
public class ImConfigTable implements BaseColumns{

    public static Uri getUserContentUri() {

        return Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/im_config");
    }

    public static Uri getComContentUri() {

        return Uri.parse("content://" + "com.feinno.teatalkavsdk.guagua.common" + "/im_config");
    }

    private static final String TABLE_NAME = "im_config";

    /**
     * ON CONFLICT REPLACE makes an insert with an existing module and key pair delete the old row
     * and add the new one with a fresh _id. SQLite treats NULLs as distinct, so rows whose module
     * is null never conflict.
     */
    public static String getCreateSql() {
        return String.format("CREATE TABLE IF NOT EXISTS  %s "
                        + "("
                        + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " module TEXT,"
                        + " key TEXT NOT NULL,"
                        + " value TEXT ,"
                        + " CONSTRAINT unique_name UNIQUE (module, key) ON CONFLICT REPLACE "
                        + ");",
                TABLE_NAME);
    }

}
