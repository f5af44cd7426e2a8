/*
 * Wraps an SQLCipher database that is opened by a task handed to TaskMaker and serves
 * ContentProvider-style calls plus batch helpers against it. That task loads the native libs,
 * calls the subclass's create, then records the outcome in initTag and wakes waiters. Each data
 * method first returns an error value (-1 or null) if initTag is false; otherwise it enters the
 * monitor on this and gets the database from getWritableDatabase, which waits up to 5 seconds
 * while it is still null. Tables come from SqlArguments parsing the Uri, and batch methods run in
 * one transaction that is committed even when single rows fail.
 */
package com.meltara.zh.sdk.baselib.db.compact;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.db.base.DbUtil;
import com.meltara.zh.sdk.baselib.magi.task.impl.TaskMaker;
import com.meltara.zh.sdk.baselib.utils.lang.SqlArguments;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public abstract class ZhBaseInnerProvider extends ContentProvider {

    private static final String TAG = "ZhBaseInnerProvider";

    /**
     * Set by the init task and cleared by release, both while holding the monitor on this; null
     * means not ready or released.
     */
    protected SQLiteDatabase writableDatabase;

    public ZhBaseInnerProvider(final Context context, final String dbName) {

        TaskMaker.create(new Runnable() {
            @Override
            public void run() {
                // Taking the same monitor as getWritableDatabase lets notifyAll wake a caller
                // blocked in wait there.
                synchronized (ZhBaseInnerProvider.this) {
                    try {
                        DbUtil.loadLibs(context);
                        writableDatabase = create(context, dbName);
                    } catch (Exception e) {
                        writableDatabase = null;
                        e.printStackTrace();
                    } finally {
                        // Runs on success and failure alike, so waiters are woken and initTag
                        // moves from null to true or false.
                        initTag = writableDatabase == null ? false : true;
                        ZhBaseInnerProvider.this.notifyAll();
                    }
                }
            }
        }).listen(null);
    }

    //数据库是否创建成功。
    private Boolean initTag = null;


    /**
     * Subclasses open or create the database here; returning null or throwing marks init as
     * failed.
     */
    abstract public SQLiteDatabase create(Context context, String dbName);

    /**
     * 释放内存
     */
    public void release() {
        // Setting initTag to false makes later calls return their error value at once instead of
        // waiting for a database that will not come back.
        synchronized (this) {
            SQLiteDatabase db = writableDatabase;
            writableDatabase = null;
            initTag = false;
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 让进程锁住，等待创建完成在返回.
     */

    public synchronized SQLiteDatabase getWritableDatabase() {
        // wait releases the monitor so the init task can enter and call notifyAll; if 5000 ms pass
        // with no database, the next check throws.
        if (writableDatabase == null) {
            Log.i(TAG, "writableDatabase is null " + this.getClass().getName());
            try {
                this.wait(5000l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (writableDatabase == null) {
            throw new RuntimeException("数据库初始化失败！" + this.getClass().getName());
        } else {
            return writableDatabase;
        }
    }

    public boolean onCreate() {
        return true;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // initTag is null while init is still running, so calls made then fall through and block
        // in getWritableDatabase instead of failing.
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return -1;
        }

        synchronized (this) {
            SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
            return getWritableDatabase().delete(args.table, args.where, args.args);
        }
    }

    public String getType(Uri uri) {
        SqlArguments args = new SqlArguments(uri, null, null);
        // A non-empty where from SqlArguments gives an item MIME type and an empty one a dir type;
        // both end with the table name.
        if (TextUtils.isEmpty(args.where)) {
            return "vnd.android.cursor.dir/" + args.table;
        } else {
            return "vnd.android.cursor.item/" + args.table;
        }
    }


    public int bulkInsert(Uri uri, ContentValues[] values) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return -1;
        }

        synchronized (this) {
            int numInserted = 0;
            SqlArguments args = new SqlArguments(uri);
            SQLiteDatabase db = getWritableDatabase();
            // All inserts share one transaction; per-row exceptions are caught so the loop goes on
            // and the rows that did succeed are still committed. With three values where one
            // clashes on a unique key, insert returns -1 for it and the result is 2.
            db.beginTransaction();
            int len = values.length;
            for (int i = 0; i < len; i++) {
                try {
                    if (db.insert(args.table, null, values[i]) > 0) {
                        numInserted++;
                    } else {
                        Log.e("message", "msg insert failed(bulkInsert), maybe duplicated.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return numInserted;
        }
    }

    public int bulkInsertWithOnConflict(Uri uri, ContentValues[] values) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return -1;
        }

        synchronized (this) {
            int numInserted = 0;
            SqlArguments args = new SqlArguments(uri);
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            int len = values.length;
            for (int i = 0; i < len; i++) {
                try {
                    // CONFLICT_REPLACE removes a row clashing on a unique key and inserts the new
                    // one, so duplicates are counted as inserted rather than failing.
                    if (db.insertWithOnConflict(args.table, null, values[i], SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                        numInserted++;
                    } else {
                        Log.e("message", "msg insert failed(bulkInsert), maybe duplicated.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return numInserted;
        }
    }

    /**
     * Inserts each list in the map into the table its Uri names, using algr as the conflict
     * algorithm. It returns the ContentValues that gave no row id or threw, so a caller can retry
     * them; null means init failed.
     */
    public List<ContentValues> insertBatch(Map<Uri, List<ContentValues>> failedValues, int algr) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return null;
        }

        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            List<ContentValues> failItems = new ArrayList<>();
            db.beginTransaction();
            for (Uri uri : failedValues.keySet()) {
                SqlArguments args = new SqlArguments(uri);
                for (ContentValues values : failedValues.get(uri)) {
                    try {
                        if (db.insertWithOnConflict(args.table, null, values, algr) <= 0) {
                            failItems.add(values);
                        }
                    } catch (Exception e) {
                        failItems.add(values);
                    }
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return failItems;
        }
    }

    /**
     * Runs each statement in one transaction, logging and skipping any that throw; the result is 0
     * whenever init did not fail, whatever the statements did.
     */
    public int bulkExecSQL(List<String> sqlList) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return -1;
        }

        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            for (String sql : sqlList) {
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return 0;
        }
    }

    /**
     * On success returns the input Uri with the row id appended, for example /7 for row 7; a
     * failed insert or an exception gives null.
     */
    public Uri insert(Uri uri, ContentValues values) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return null;
        }

        synchronized (this) {
            SqlArguments args = new SqlArguments(uri);
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                try {
                    long rowId = db.insert(args.table, null, values);
                    if (rowId <= 0) {
                        return null;
                    }
                    return ContentUris.withAppendedId(uri, rowId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Unlike insert, this returns the raw row id, which is -1 both when SQLiteDatabase.insert
     * fails and when init failed.
     */
    public long insertReturnLong(Uri uri, ContentValues values) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return -1;
        }

        synchronized (this) {
            SqlArguments args = new SqlArguments(uri);
            SQLiteDatabase db = getWritableDatabase();
            return db.insert(args.table, null, values);
        }
    }

    public long insertOrReplace(Uri uri, ContentValues values) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return -1;
        }

        synchronized (this) {
            SqlArguments args = new SqlArguments(uri);
            SQLiteDatabase db = getWritableDatabase();
            return db.insertWithOnConflict(args.table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return null;
        }

        // Optional GROUP BY, HAVING and LIMIT clauses travel as Uri query parameters; a missing
        // one is null and leaves that clause out.
        String groupBy = uri.getQueryParameter("QUERY_GROUP_BY");
        String having = uri.getQueryParameter("QUERY_HAVING");
        String limit = uri.getQueryParameter("QUERY_LIMIT");

        synchronized (this) {
            SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
            SQLiteDatabase db = getWritableDatabase();
            // When the Uri names two tables the query runs over their cross join, so tables a and
            // b become "a cross join b" and the projection and where can use columns of both.
            if (args.tableList.size() == 2) {
                return db.query(args.tableList.get(0) + " cross join " + args.tableList.get(1), projection,
                        args.where, args.args, groupBy, having, sortOrder, limit);
            } else {
                return db.query(args.table, projection, args.where, args.args, groupBy, having,
                        sortOrder, limit);
            }
        }
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return -1;
        }

        synchronized (this) {
            SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
            // Table, where and arguments all come from SqlArguments, built from the Uri and the
            // given selection.
            return getWritableDatabase().update(args.table, values, args.where, args.args);
        }
    }

    /**
     * Runs one update per ContentValues, pairing values i with argument array i under the same
     * selection, so selectArgs needs at least as many arrays as there are values. It returns how
     * many updates touched a row, not the total number of rows changed.
     */
    public int updateBatch(Uri uri, List<ContentValues> mContentValues, String selection,
                           List<String[]> selectArgs) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return -1;
        }

        synchronized (this) {
            int effectRow = 0;
            // Only the table is taken from the Uri here; selection goes to update without passing
            // through SqlArguments.
            SqlArguments args = new SqlArguments(uri);
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            int size = mContentValues.size();
            for (int i = 0; i < size; i++) {
                try {
                    if (db.update(args.table, mContentValues.get(i), selection, selectArgs.get(i)) > 0) {
                        effectRow++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return effectRow;
        }
    }

    /**
     * Applies the same values once per argument array; three arrays of which two match rows give
     * 2.
     */
    public int updateBatch(Uri uri, ContentValues contentValues, String selection,
                           List<String[]> selectArgs) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return -1;
        }

        synchronized (this) {
            int effectRow = 0;
            SqlArguments args = new SqlArguments(uri);
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            int size = selectArgs.size();
            for (int i = 0; i < size; i++) {
                try {
                    if (db.update(args.table, contentValues, selection, selectArgs.get(i)) > 0) {
                        effectRow++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            return effectRow;
        }
    }


    public void execSQL(String sql, Object... bindArgs) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return;
        }

        synchronized (this) {
            // The SQL and its bindArgs go straight to execSQL, with no transaction opened here.
            getWritableDatabase().execSQL(sql, bindArgs);
        }
    }

    /**
     * Compiles sql once and hands the statement to binder, so everything binder runs through it
     * shares one transaction. If anything throws, the transaction ends without
     * setTransactionSuccessful, so the whole batch is rolled back.
     */
    public void fastInsert(String sql, IFastInsert binder) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return;
        }

        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            SQLiteStatement stmt = null;
            try {
                db.beginTransaction();
                stmt = db.compileStatement(sql);
                binder.onBind(stmt);
                db.setTransactionSuccessful();
                db.endTransaction();
                stmt.close();
            } catch (Exception e) {
                e.printStackTrace();
                // stmt is still null if compileStatement itself threw, so it is closed only when
                // it exists.
                if (stmt != null) {
                    stmt.close();
                }
                db.endTransaction();
            }
        }
    }

    /**
     * Follows the same compile, bind and commit steps as fastInsert; on failure it cleans up
     * before logging instead of after.
     */
    public void fastExecSQL(String sql, IFastInsert binder) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return;
        }

        synchronized (this) {
            SQLiteDatabase db = getWritableDatabase();
            SQLiteStatement stmt = null;
            try {
                db.beginTransaction();
                stmt = db.compileStatement(sql);
                binder.onBind(stmt);
                db.setTransactionSuccessful();
                db.endTransaction();
                stmt.close();
            } catch (Exception e) {
                if (stmt != null) {
                    stmt.close();
                }
                db.endTransaction();
                e.printStackTrace();
            }
        }
    }

    public Cursor rawQuery(String sql) {
        if (initTag != null && !initTag) {
            Log.e(TAG, "DB init failed " + this.getClass().getName());
            return null;
        }

        synchronized (this) {
            // No bind arguments are passed, so sql must be complete; the Cursor is read after the
            // lock is released.
            return getWritableDatabase().rawQuery(sql, null);
        }
    }

    /**
     * Receives the statement compiled by fastInsert or fastExecSQL; what it binds and runs is
     * committed only if it returns without throwing.
     */
    public interface IFastInsert {
        void onBind(SQLiteStatement mStatement);
    }
}
