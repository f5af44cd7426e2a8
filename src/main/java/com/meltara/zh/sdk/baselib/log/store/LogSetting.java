/*
 * Keeps per-log-type daily settings as strings in a ZhInnerConfig store, fronted by an in-memory
 * cache. The values written here take the form date_value, with the date as yyyyMMdd. Readers
 * compare that date with today's and treat a different day as a reset: canRecord turns recording
 * back on, and getUploadRemain falls back to the type's daily quota. put writes both the store and
 * the cache, and get reads the cache first and falls back to the store.
 */
package com.meltara.zh.sdk.baselib.log.store;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.db.base.IDataObserver;
import com.meltara.zh.sdk.baselib.db.config.ConfigEvent;
import com.meltara.zh.sdk.baselib.db.config.ZhBaseConfig;
import com.meltara.zh.sdk.baselib.db.config.ZhInnerConfig;
import com.meltara.zh.sdk.baselib.log.LogType;
import com.meltara.zh.sdk.baselib.log.ctrl.DefSupplier;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class LogSetting {

    private static final String SEPARATOR = "_";
    private static final String LOG_DATE_FORMAT = "yyyyMMdd";

    /**
     * Daily upload quotas per type, returned by getUploadRemain when no entry exists for today.
     */
    private static final int LOG_UPLOAD_COUNT_ERROR = 1000;
    private static final int LOG_UPLOAD_COUNT_CRASH = 100;
    private static final int LOG_UPLOAD_COUNT_BUSINESS = 10000;
    private static final int LOG_UPLOAD_COUNT_OPERATE = 20000;

    /**
     * Key templates filled with the type's value(), giving one key per log type.
     */
    private static final String LOG_INIT_ID = "LOG_%s_INIT_ID";
    private static final String LOG_RECORD_TAG = "LOG_%s_RECORD_TAG";
    private static String LOG_UPLOAD_REMAIN_COUNT = "LOG_UPLOAD_%s_REMAIN_COUNT";

    public static final String LOG_START_UUID = "LOG_START_UUID";
    public static final String LOG_CUR_USER_ID = "LOG_CUR_USER_ID";
    public static final String LOG_UPLOAD_ENCRYPT_KEY = "LOG_UPLOAD_ENCRYPT_KEY";
    public static final String LOG_TIME_DIFF = "LOG_TIME_DIFF";

    /**
     * Read-through cache, kept in step with the store by the change listener that init registers.
     */
    private static ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
    private static volatile ZhInnerConfig logConfig;

    /**
     * Double-checked locking on the volatile logConfig, so the store is fetched and the listener
     * registered only once; every public accessor calls this first.
     */
    private static void init() {
        if (logConfig == null) {
            synchronized (LogSetting.class) {
                if (logConfig == null) {
                    logConfig = ZhInnerConfig.get(DefSupplier.inst().getAppContext(), ZhInnerConfig.Module.ZH_LOG_SETTING);

                    logConfig.registerOnChangeListener(new IDataObserver.OnChangeListener<ConfigEvent>() {
                        @Override
                        public void onChanged(ConfigEvent data) {
                            if (data.type == ZhBaseConfig.OpType.CHANGE) {
                                // Only CHANGE events update the cache; other operation types leave
                                // a cached entry as it is.
                                cache.put(data.key, data.value);
                            }
                        }
                    });
                }
            }
        }
    }

    public static void put(String key, String value) {
        init();
        logConfig.put(key, value);
        cache.put(key, value);
    }

    public static String get(String key) {
        init();

        String value = cache.get(key);
        // An empty cached value counts as a miss, so the store is consulted again; empty results
        // from the store are not cached.
        if (TextUtils.isEmpty(value)) {
            value = logConfig.getString(key, "");
            if (!TextUtils.isEmpty(value)) {
                cache.put(key, value);
            }
        }
        return value;
    }

    public static void putInitId(LogType logType, long id) {
        // Stored as date_id, e.g. yyyyMMdd_57; getInitId splits it back into those two parts.
        put(String.format(LOG_INIT_ID, logType.value()), getCurrentDate() + SEPARATOR + id);
    }

    public static String[] getInitId(LogType logType) {
        String value = get(String.format(LOG_INIT_ID, logType.value()));
        if (!TextUtils.isEmpty(value)) {
            // Gives the date part and the id part, or null when nothing was stored.
            return value.split(SEPARATOR);
        }
        return null;
    }

    public static void closeRecord(LogType logType) {
        // Stops recording for today only; canRecord allows it again once the date changes.
        put(String.format(LOG_RECORD_TAG, logType.value()), getCurrentDate() + SEPARATOR + "false");
    }

    /**
     * 根据上次标识判断是否可以记录
     */
    public static boolean canRecord(LogType logType) {

        String tagValue = get(String.format(LOG_RECORD_TAG, logType.value()));

        if (!TextUtils.isEmpty(tagValue)) {
            String[] result = tagValue.split(SEPARATOR);
            // Same day: recording is allowed unless the stored flag is the string false.
            if (getCurrentDate().equals(result[0])) {
                return !"false".equals(result[1]);
            } else {
                //不相等表示是新的一天，可以记录了，需要把tag归true
                put(String.format(LOG_RECORD_TAG, logType.value()), getCurrentDate() + SEPARATOR + "true");
            }
        } else {
            //之前没有tag，说明是第一次运行，需要赋值为true
            put(String.format(LOG_RECORD_TAG, logType.value()), getCurrentDate() + SEPARATOR + "true");
        }
        // Reached on a new day or a first run, after today's tag has been rewritten to true.
        return true;
    }

    /**
     * 减去已经上传的日志数量
     *
     * @param count 上传的数量
     */
    public static void descUploadRemain(LogType logType, long count) {
        long remain = getUploadRemain(logType);
        // Nothing is written when the quota is already 0 or below, so a used-up quota stays used
        // up until the date changes. The subtraction may go below zero, e.g. remain 10 minus count
        // 15 stores -5.
        if (remain > 0) {
            String tagValue = getCurrentDate() + SEPARATOR + (remain - count);
            put(String.format(LOG_UPLOAD_REMAIN_COUNT, logType.value()), tagValue);
        }
    }

    /**
     * 获取各类日志的剩余上传额度
     */
    public static long getUploadRemain(LogType logType) {

        String remainCountValue = get(String.format(LOG_UPLOAD_REMAIN_COUNT, logType.value()));

        if (!TextUtils.isEmpty(remainCountValue)) {
            String[] result = remainCountValue.split(SEPARATOR);
            // An entry must split into exactly a date and a count; a malformed entry, or one from
            // an earlier day, falls through to the full quota for the type.
            if (result.length == 2) {
                if (getCurrentDate().equals(result[0])) {
                    return Long.parseLong(result[1]);
                } //于当前时间不对应，说明是新的一天了，要重置上传额度
            }
        }

        switch (logType) {
            case business:
                return LOG_UPLOAD_COUNT_BUSINESS;
            case crash:
                return LOG_UPLOAD_COUNT_CRASH;
            case operate:
                return LOG_UPLOAD_COUNT_OPERATE;
            case error:
                return LOG_UPLOAD_COUNT_ERROR;
        }
        // Reached only when logType matches none of the cases, and falls back to the error quota.
        return LOG_UPLOAD_COUNT_ERROR;
    }

    public static String getCurrentDate() {
        // The local date in yyyyMMdd form, used as the prefix of every stored tag and compared
        // against it.
        SimpleDateFormat df = new SimpleDateFormat(LOG_DATE_FORMAT, Locale.getDefault());
        return df.format(new Date());
    }

}
