/*
 * Implements the content provider CRUD calls on SQLCipher databases, and subclasses choose the
 * database, table and selection for each URI. Writes are synchronized on the provider instance.
 * They send change notifications through the content resolver unless the URI opts out, and they
 * return null or -1 instead of throwing when the database call fails. Extra query clauses and the
 * notify switch travel as URI query parameters, which the static builders at the end append.
 */
package com.meltara.zh.sdk.baselib.db.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class ZhBaseProvider extends ContentProvider {

    // 这三个方法由子类实现
    protected abstract SQLiteDatabase getWritableDatabase(Uri uri);

    protected abstract SQLiteDatabase getReadableDatabase(Uri uri);

    protected abstract QueryParams getQueryParams(Uri uri, String selection, String[] selectionArgs);

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Runs outside the try, so a failure while resolving the URI reaches the caller.
        QueryParams params = getQueryParams(uri, null, null);
        try {
            SQLiteDatabase db = getWritableDatabase(uri);
            // CONFLICT_REPLACE deletes a row that clashes on a unique key and inserts the new one,
            // so inserting the same key again replaces it.
            long id = db.insertWithOnConflict(params.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (id == -1) {
                return null;
            }

            if (isNotify(uri)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }

            // E.g. row id 42 inserted via .../user/account returns .../user/account/42, and any
            // query parameters on uri stay in the result.
            return uri.buildUpon().appendEncodedPath(String.valueOf(id)).build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        QueryParams params = getQueryParams(uri, null, null);
        int count = 0;
        // Outside the try, so a failure to open the database propagates instead of returning -1.
        SQLiteDatabase db = getWritableDatabase(uri);
        try {
            // setTransactionSuccessful runs only after the loop, so an exception rolls back the
            // rows inserted since the last yield.
            db.beginTransaction();
            try {
                for (ContentValues cv : values) {
                    long id = db.insertWithOnConflict(params.table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    // If another thread is waiting, this commits the rows so far and opens a new
                    // transaction, so a later exception keeps those rows.
                    db.yieldIfContendedSafely();
                    // Only rows SQLite accepted are counted, e.g. three values with one rejected
                    // give 2.
                    if (id != -1) {
                        ++count;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Nothing is notified when no row was inserted.
            if (count != 0 && isNotify(uri)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The caller's selection is resolved by the storage, and params.selection, not the raw
        // string, is used below, while selectionArgs go straight to SQLite.
        QueryParams params = getQueryParams(uri, selection, null);
        try {
            SQLiteDatabase db = getWritableDatabase(uri);
            int rows = db.update(params.table, values, params.selection, selectionArgs);
            if (rows != 0 && isNotify(uri)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return rows;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryParams params = getQueryParams(uri, selection, null);
        try {
            SQLiteDatabase db = getWritableDatabase(uri);
            int rows = db.delete(params.table, params.selection, selectionArgs);
            // Notifies even when no row was deleted, unlike update.
            if (isNotify(uri)) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return rows;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Filled by the groupBy, having and limit builders below. An absent parameter is null,
        // which leaves that clause out.
        String groupBy = uri.getQueryParameter(QUERY_GROUP_BY);
        String having = uri.getQueryParameter(QUERY_HAVING);
        String limit = uri.getQueryParameter(QUERY_LIMIT);
        QueryParams params = getQueryParams(uri, selection, projection);
        try {
            SQLiteDatabase db = getReadableDatabase(uri);
            // A null sortOrder falls back to the storage's default ordering. query is not
            // synchronized, so reads can run alongside writes.
            Cursor cursor = db.query(params.table, projection, params.selection, selectionArgs, groupBy, having, sortOrder == null ? params.orderBy : sortOrder, limit);
            // Makes the cursor receive change notifications sent for this URI.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean isNotify(Uri uri) {
        String notify = uri.getQueryParameter(QUERY_NOTIFY);
        // Notifies when the parameter is absent or exactly "true". "false" or any other value,
        // e.g. "TRUE", suppresses it.
        return notify == null || "true".equals(notify);
    }

    /**
     * 构建 uri 的 notify 参数
     *
     * @param uri    基础 uri
     * @param notify 是否触发监听
     * @return uri
     */
    public static Uri notify(Uri uri, boolean notify) {
        // notify(uri, false) appends QUERY_NOTIFY=false, which the write methods read through
        // isNotify.
        return uri.buildUpon().appendQueryParameter(QUERY_NOTIFY, String.valueOf(notify)).build();
    }

    public static final String QUERY_NOTIFY = "QUERY_NOTIFY";

    /**
     * 构建 uri 的 group by 参数
     *
     * @param uri     基础 uri
     * @param groupBy group by
     * @return uri
     */
    public static Uri groupBy(Uri uri, String groupBy) {
        return uri.buildUpon().appendQueryParameter(QUERY_GROUP_BY, groupBy).build();
    }

    public static final String QUERY_GROUP_BY = "QUERY_GROUP_BY";

    /**
     * 构建 uri 的 having 参数
     *
     * @param uri    基础 uri
     * @param having having
     * @return uri
     */
    public static Uri having(Uri uri, String having) {
        return uri.buildUpon().appendQueryParameter(QUERY_HAVING, having).build();
    }

    public static final String QUERY_HAVING = "QUERY_HAVING";

    /**
     * 构建 uri 的 limit 参数
     *
     * @param uri   基础 uri
     * @param limit limit
     * @return uri
     */
    public static Uri limit(Uri uri, String limit) {
        return uri.buildUpon().appendQueryParameter(QUERY_LIMIT, limit).build();
    }

    public static final String QUERY_LIMIT = "QUERY_LIMIT";
}
