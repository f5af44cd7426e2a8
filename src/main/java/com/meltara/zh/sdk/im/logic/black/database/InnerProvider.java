/*
 * Static facade that routes each database operation to a ZhBaseInnerProvider chosen by the encoded
 * authority of the given Uri, looked up through the DbManager singleton. Every public method calls
 * getProvider first and then forwards its arguments unchanged. When there is no DbManager
 * instance, or no provider for that authority, nothing runs and a neutral value comes back: null
 * for cursors and lists, and 0 for counts and row ids. A missing database therefore looks the same
 * as an operation that touched no rows.
 */
package com.meltara.zh.sdk.im.logic.black.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meltara.zh.sdk.baselib.db.compact.ZhBaseInnerProvider;

import java.util.List;
import java.util.Map;

/**
 * 数据库操作类
 */
public class InnerProvider {

    // 查询
    public static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {

            // Returns null rather than an empty cursor when no provider matches, so callers must
            // check for null before reading or closing.
            return provider.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return null;
    }

    /**
     * 更新数据库
     */
    public static int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {
            return provider.update(uri, values, selection, selectionArgs);
        }
        return 0;
    }

    /**
     * Both updateBatch overloads share one selection string and take a list of argument arrays.
     * This one also takes a list of ContentValues instead of a single set.
     */
    public static int updateBatch(Uri uri, List<ContentValues> values, String selection, List<String[]> selectionArgs) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {
            return provider.updateBatch(uri, values, selection, selectionArgs);
        }
        return 0;
    }

    /**
     * The provider receives this single ContentValues together with the whole selectionArgs list.
     */
    public static int updateBatch(Uri uri, ContentValues values, String selection, List<String[]> selectionArgs) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {
            return provider.updateBatch(uri, values, selection, selectionArgs);
        }
        return 0;
    }

    /**
     * 删除数据
     */
    public static int delete(Uri uri, String where, String[] whereArgs) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {
            return provider.delete(uri, where, whereArgs);
        }
        return 0;
    }

    /**
     * 执行SQL语句
     */
    public static void execSQL(Uri uri, String sql, Object... bindArgs) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {
            // The Uri only picks the database. The provider gets the SQL and bindArgs without the
            // Uri, so its path is ignored; fastInsert and rawQuery work the same way.
            provider.execSQL(sql, bindArgs);
        }
    }

    public static void fastInsert(Uri uri, String queryString, ZhBaseInnerProvider.IFastInsert callback) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {
            provider.fastInsert(queryString, callback);
        }
    }

    /**
     * 批量插入
     */
    public static int bulkInsert(Uri uri, ContentValues[] values) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {
            long count = provider.bulkInsert(uri, values);
            // The provider returns a long, and the cast keeps only its low 32 bits, so a count
            // above Integer.MAX_VALUE would come back wrapped.
            return (int) count;
        }
        return 0;
    }

    /**
     * 批量插入
     */
    public static int bulkInsertWithOnConflict(Uri uri, ContentValues[] values) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {

            long result = provider.bulkInsertWithOnConflict(uri, values);
            return (int) result;
        }
        return 0;
    }

    /**
     * 批量插入，按第一个Uri选取数据库
     */
    public static List<ContentValues> insertBatch(Map<Uri, List<ContentValues>> dbValuesList, int onConflictAlgorithm) {
        // An empty map returns null without touching any database, and a null map throws
        // NullPointerException here.
        if (dbValuesList.size() > 0) {
            // Only the first key the map yields picks the provider, and the whole map goes to that
            // one provider, including entries for other Uris.
            Uri uri = dbValuesList.keySet().iterator().next();
            ZhBaseInnerProvider provider = getProvider(uri);
            if (null != provider) {
                return provider.insertBatch(dbValuesList, onConflictAlgorithm);
            }
        }
        return null;

    }

    /**
     * 插入数据库
     */
    public static long insert(Uri uri, ContentValues values) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {
            // Delegates to insertReturnLong. The same 0 is returned when no provider is found, so
            // 0 does not tell the two cases apart.
            return provider.insertReturnLong(uri, values);
        }
        return 0;
    }

    /**
     * 插入数据库
     */
    public static long insertOrReplace(Uri uri, ContentValues values) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {
            return provider.insertOrReplace(uri, values);
        }
        return 0;
    }

    /**
     * 执行rawQuery
     *
     * @param uri
     *            用其authority选取数据库
     */
    public static Cursor rawQuery(Uri uri, String sql) {
        ZhBaseInnerProvider provider = getProvider(uri);
        if (null != provider) {
            return provider.rawQuery(sql);
        }
        return null;
    }

    /**
     * Looks up by getEncodedAuthority, so the scheme and path are ignored and percent escapes in
     * the authority stay as they are. A null uri throws NullPointerException here.
     */
    private static ZhBaseInnerProvider getProvider(Uri uri) {
        DbManager dbManager = DbManager.getInstance();
        if (null == dbManager) {
            return null;
        }
        return dbManager.getProver(uri.getEncodedAuthority());

    }

}
