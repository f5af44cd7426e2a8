/*
 * Loads the SQLCipher native libraries at most once per process. Because the method is
 * synchronized, concurrent first calls load them only once.
 */
package com.meltara.zh.sdk.baselib.db.base;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class DbUtil {

    private static boolean hasLoadLibs = false;

    public static synchronized void loadLibs(Context context) {
        if (!hasLoadLibs) {
            SQLiteDatabase.loadLibs(context);
            hasLoadLibs = true;
        }
    }
}
