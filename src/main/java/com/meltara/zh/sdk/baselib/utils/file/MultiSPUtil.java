/*
 * Wraps one SharedPreferences file named "sp_" plus the name given to the constructor, opened with
 * the multi-process flag. The file is fetched again on every call, so each method needs a Context.
 * Reads return fixed defaults for missing keys, and each write is applied with `commit`, blocking
 * until it finishes and returning whether it succeeded. The public constants are format templates
 * with %s placeholders for building names or keys.
 */
package com.meltara.zh.sdk.baselib.utils.file;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class MultiSPUtil {
    public static final String FILE_CONFIG = "config_%s";  //配置记录
    public static final String MSG_SEND = "MSG_SEND_%s_%s";    //各用户的消息 - 发送
    public static final String MSG_RECEIVE = "MSG_RECEIVE_%s";  //各用户的消息 - 接收
    public static final String MSG_REPORT = "MSG_REPORT_%s";    //各用户的消息 - 报告

    private String fileName = "";

    public MultiSPUtil(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 以多进程模式进行SharedPreferences的操作
     */
    private SharedPreferences getSharedPreferences(Context mContext) {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("sp_" + fileName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);

        return mSharedPreferences;
    }

    /*
     * 同步加载Map
     */
    public Map<String, ?> getAll(Context mCtx) {

        Map<String, ?> map = getSharedPreferences(mCtx).getAll();

        return map;
    }

    /*
     * 同步加载串值
     */
    public String getString(Context mCtx, String key) {

        // A missing key gives null; `getBoolean` and `getInt` below give false and 0 instead.
        String result = getSharedPreferences(mCtx).getString(key, null);

        return result;
    }

    /*
     * 同步加载Bool值
     */
    public boolean getBoolean(Context mCtx, String key) {

        boolean result = getSharedPreferences(mCtx).getBoolean(key, false);

        return result;
    }

    /*
     * 同步加载int值
     */
    public int getInt(Context mCtx, String key) {

        int result = getSharedPreferences(mCtx).getInt(key, 0);

        return result;
    }

    /*
     * 同步存入键值内容
     */
    public boolean put(Context mCtx, String key, Object value) {

        // Only String, Integer and Boolean values are stored. Any other type, null included,
        // stores nothing, but the empty edit is still committed and its result returned.
        SharedPreferences.Editor editor = getSharedPreferences(mCtx).edit();

        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }

        return editor.commit();
    }

    /*
     * 同步删除键值内容
     */
    public boolean remove(Context mCtx, String key) {

        boolean result = getSharedPreferences(mCtx).edit().remove(key).commit();

        return result;
    }

    /*
     * 同步清除文件
     */
    public boolean clear(Context mCtx) {

        // Removes every key in this preferences file; the file name stays usable for later writes.
        boolean result = getSharedPreferences(mCtx).edit().clear().commit();

        return result;
    }
}
