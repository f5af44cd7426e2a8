/*
 * Reads single values from the user config key/value table through the Context's ContentResolver,
 * using the Context stored by init; inst() returns null until init has been called.
 */
package com.meltara.zh.sdk.baselib.db.compact;

import android.content.Context;
import android.database.Cursor;

public class UserConfigDAO {
    private Context context;

    private UserConfigDAO(Context context) {
        this.context = context;
    }

    private static UserConfigDAO configDAO = null;

    public static void init(Context context) {
        configDAO = new UserConfigDAO(context);
    }

    public static UserConfigDAO inst() {
        return configDAO;
    }


    /**
     * Returns the value column of the first row whose key matches; no row, or any exception from
     * the query, gives null, and the cursor is closed whenever one was opened.
     */
    public String get(String key) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(UserConfigTable.getContentUri(), new String[]{UserConfigTable.USER_VALUE}, UserConfigTable.USER_KEY + "=?", new String[]{String.valueOf(key)}, null);
            while (c.moveToNext()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
