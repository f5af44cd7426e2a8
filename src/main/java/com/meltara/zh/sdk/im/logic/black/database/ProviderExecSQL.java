/*
 * Runs SQL statements and a table-existence check through InnerProvider, using fixed content Uris
 * that all share one authority and so reach one database. None of the methods reads the
 * ContentResolver arguments they accept. execSQL catches and prints any exception, while
 * deleteTable lets exceptions propagate. tableIsExist queries the Sqlite_master catalogue through
 * a Uri built by getTableUri.
 */
package com.meltara.zh.sdk.im.logic.black.database;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class ProviderExecSQL {
    public static void execSQL(ContentResolver cr, String sql) {
        ProviderExecSQL.execSQL(cr, sql, null);
    }

    public static void execSQL(ContentResolver cr, String sql, String[] bindArgs) {
        try {
            // A null bindArgs becomes an empty array, so the varargs call never receives null.
            InnerProvider.execSQL(CONTENT_URI_EXEC, sql, bindArgs == null ? new String[0] : bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final Uri CONTENT_URI_EXEC = Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/EXEC_SQL");
    private static final Uri CONTENT_URI_DROP_TABLE = Uri
            .parse("content://com.feinno.teatalkavsdk.guagua.user/DROP_TABLE");

    public static void deleteTable(String name) {
        InnerProvider.execSQL(CONTENT_URI_DROP_TABLE, "DROP TABLE " + name);
    }

    /**
     * Only the path changes with tableName. For example, "Sqlite_master" keeps the shared
     * authority, so it maps to the same provider.
     */
    public static Uri getTableUri(String tableName) {
        return Uri.parse("content://com.feinno.teatalkavsdk.guagua.user/" + tableName);
    }

    /**
     * Returns true when the catalogue has at least one row with type 'table' and the given name. A
     * null name, a null cursor or any exception gives false. The method is synchronized on the
     * class, so concurrent checks run one at a time.
     */
    public static synchronized boolean tableIsExist(ContentResolver provider, String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        String sqlWhere = "type ='table' and name ='" + tableName + "' ";
        try {
            cursor = InnerProvider.query(getTableUri("Sqlite_master"), null, sqlWhere, null, null);
            if (null != cursor) {
                if (cursor.getCount() > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

}
