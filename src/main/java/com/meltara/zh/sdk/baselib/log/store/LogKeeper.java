/*
 * Stores and reads log records for one log type per instance, each bound to its own table's
 * content URI through the ContentResolver taken from DefSupplier's app context. inst lazily
 * creates the single instance for a type, and every insert, query and delete is built with
 * LogSelection on that URI. insert tags its URI with an OP_TYPE parameter so queryChanged can map
 * a changed URI back to an Event. Rows read back are turned into LogBean objects by restore, using
 * a column index map shared by all instances.
 */
package com.meltara.zh.sdk.baselib.log.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.meltara.zh.sdk.baselib.db.base.ZhDbObserver;
import com.meltara.zh.sdk.baselib.log.LogType;
import com.meltara.zh.sdk.baselib.log.ctrl.DefSupplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 各类日志相关表CRUD
 */
public class LogKeeper extends ZhDbObserver<LogKeeper.Event> {

    private static final String TAG = "LogKit";
    /**
     * Caps how many rows one getList call returns.
     */
    private static final int DB_LOG_UPLOAD_SIZE = 100;
    /**
     * Query parameter name that insert adds to its URI and queryChanged reads back, so both sides
     * must use this same key.
     */
    private static final String OP_TYPE = "OP_TYPE";
    /**
     * Column positions shared by every instance and filled once from the first cursor that restore
     * sees; all four tables come from the same LogTable schema.
     */
    private static Map<String, Integer> INDEX_MAPPING;

    private LogType logType;

    //持有各种日志类型的类引用，保证单例
    private static volatile LogKeeper crsKeeper;
    private static volatile LogKeeper errKeeper;
    private static volatile LogKeeper oprKeeper;
    private static volatile LogKeeper busKeeper;

    /**
     * Double-checked locking per type: the volatile field is read without the lock, and only the
     * first caller for a type constructs its keeper under the class lock, so each type keeps one
     * instance bound to its own table. Any other type reaches the exception.
     */
    public static LogKeeper inst(LogType logType) {
        switch (logType) {
            case crash:
                if (crsKeeper == null) {
                    synchronized (LogKeeper.class) {
                        if (crsKeeper == null) {
                            crsKeeper = new LogKeeper(logType, LogTable.TABLE_CRASH);
                        }
                    }
                }
                return crsKeeper;
            case error:
                if (errKeeper == null) {
                    synchronized (LogKeeper.class) {
                        if (errKeeper == null) {
                            errKeeper = new LogKeeper(logType, LogTable.TABLE_ERROR);
                        }
                    }
                }
                return errKeeper;
            case operate:
                if (oprKeeper == null) {
                    synchronized (LogKeeper.class) {
                        if (oprKeeper == null) {
                            oprKeeper = new LogKeeper(logType, LogTable.TABLE_OPERATION);
                        }
                    }
                }
                return oprKeeper;
            case business:
                if (busKeeper == null) {
                    synchronized (LogKeeper.class) {
                        if (busKeeper == null) {
                            busKeeper = new LogKeeper(logType, LogTable.TABLE_BUSINESS);
                        }
                    }
                }
                return busKeeper;
            default:
                throw new IllegalArgumentException("日志类型不存在！");
        }
    }

    private LogKeeper(LogType logType, String tableName) {
        // DefSupplier must already hold an application context when the first keeper for a type is
        // built, or construction fails here.
        super(DefSupplier.inst().getAppContext().getContentResolver(), LogTable.getContentUri(tableName));
        this.logType = logType;
    }

    /**
     * 写入一条日志
     *
     * @return rowId
     */
    public long insert(LogBean log) {
        ContentValues values = new ContentValues();
        values.put(LogTable.TIME, log.getTime());
        values.put(LogTable.CONTENT, log.getContent());
        // The OP_TYPE=insert parameter travels with the URI, so a change reported on that URI can
        // be recognised as an insert.
        Uri insert = new LogSelection(uri).addParam(OP_TYPE, Event.INSERT.value)
                .insert(contentResolver, values);
        if (insert != null) {
            // The last path segment of the returned URI is parsed as the new row id, e.g. a URI
            // ending in /42 gives 42. A null URI gives -1, and LogWriteTask treats -1 and 0 as
            // failure.
            return Long.valueOf(insert.getLastPathSegment());
        } else {
            return -1;
        }
    }

    /**
     * 获得时间不早于指定时间的日志集合，按id排序，最多100条
     *
     * @param time 查询起始时间
     * @return 日志集合，可能是null
     */
    public List<LogBean> getList(long time) {
        // Rows with time at or after the argument, ascending by id, at most DB_LOG_UPLOAD_SIZE
        // (100); a caller needing more rows must call again.
        Cursor cursor = new LogSelection(uri).addGreaterThanOrEquals(LogTable.TIME, time)
                .orderBy(LogTable.ID)
                .limit(DB_LOG_UPLOAD_SIZE)
                .query(contentResolver);

        // A null cursor yields null, while a cursor with no rows yields an empty list, so callers
        // must handle both.
        if (cursor != null) {
            List<LogBean> logList = new ArrayList<>();
            while (cursor.moveToNext()) {
                logList.add(restore(cursor));
            }
            closeQuietly(cursor);
            return logList;
        } else {
            return null;
        }
    }

    /**
     * 删除指定时间内的日志
     *
     * @param time 删除此时间以前的数据，<= time
     */
    public void deleteOverdue(long time) {
        // The delete count is only logged, not returned; rows whose time equals the argument are
        // removed as well.
        Log.i(TAG, "deleteOverdue " + new LogSelection(uri).addLessThanOrEquals(LogTable.TIME, Long.valueOf(time))
                .delete(contentResolver) + ": " + logType);
    }

    /**
     * 删除指定id内的日志
     *
     * @param id ≤指定id的日志都会被删除，等于号是包含，可以删除刚刚上传的
     * @return the number of rows affected.
     */
    public int deleteEarly(long id) {
        // Inclusive on id, so passing the id of the last uploaded row removes that row too.
        int delete = new LogSelection(uri).addLessThanOrEquals(LogTable.ID, id).delete(contentResolver);
        Log.i(TAG, "deleteEarly " + delete + ": " + logType);
        return delete;
    }

    @Override
    protected Event queryChanged(Uri uri) {
        // A missing or unknown parameter makes typeOfValue return null.
        String type = uri.getQueryParameter(OP_TYPE);
        return Event.typeOfValue(type);
    }

    private void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * getColumnIndexOrThrow makes a cursor lacking the id, time or content column fail here rather
     * than read the wrong column.
     */
    private static HashMap<String, Integer> createIndexMapping(Cursor cursor) {
        HashMap<String, Integer> mapping = new HashMap<>(3);
        mapping.put(LogTable.ID, cursor.getColumnIndexOrThrow(LogTable.ID));
        mapping.put(LogTable.TIME, cursor.getColumnIndexOrThrow(LogTable.TIME));
        mapping.put(LogTable.CONTENT, cursor.getColumnIndexOrThrow(LogTable.CONTENT));
        return mapping;
    }

    /**
     * Only the first call builds the map; later cursors reuse it without their columns being
     * checked.
     */
    private static void init(Cursor cursor) {
        if (INDEX_MAPPING == null) {
            INDEX_MAPPING = createIndexMapping(cursor);
        }
    }

    private static LogBean restore(Cursor cursor) {
        init(cursor);

        LogBean logBean = new LogBean();

        logBean.setId(cursor.getLong(INDEX_MAPPING.get(LogTable.ID)));
        logBean.setTime(cursor.getLong(INDEX_MAPPING.get(LogTable.TIME)));
        logBean.setContent(cursor.getBlob(INDEX_MAPPING.get(LogTable.CONTENT)));

        return logBean;
    }

    public enum Event {

        INSERT("insert");

        private String value;

        Event(String value) {
            this.value = value;
        }

        /**
         * Linear lookup by string value; a null or unknown value returns null instead of throwing.
         */
        public static Event typeOfValue(String value) {
            for (Event op : Event.values()) {
                if (op.value.equals(value)) {
                    return op;
                }
            }

            return null;
        }
    }
}
