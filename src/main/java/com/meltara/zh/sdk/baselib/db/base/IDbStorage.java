/*
 * One named database behind ZhDefProvider, which supplies its readable and writable handles and
 * maps provider URIs to a table and selection.
 */
package com.meltara.zh.sdk.baselib.db.base;

import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

public interface IDbStorage {

    String getName();

    QueryParams getQueryParams(Uri uri, String selection, String[] selectionArgs);

    void setAuthority(String authority);

    SQLiteDatabase getWritableDatabase();

    SQLiteDatabase getReadableDatabase();

}
