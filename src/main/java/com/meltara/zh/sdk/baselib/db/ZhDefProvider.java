/*
 * Serves several SQLCipher databases through one content provider, and picks the database from the
 * first path segment of each URI. Storages sit in a static map keyed by name. attachInfo loads the
 * native libraries, registers the public storage and checks the authority, and createStorage adds
 * more storages. The routing hooks look up the storage for a URI and hand its database handle and
 * query parameters to the base provider, which runs the SQL. generateUri builds URIs in the shape
 * this routing expects.
 */
package com.meltara.zh.sdk.baselib.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.db.base.DbUtil;
import com.meltara.zh.sdk.baselib.db.base.IDbStorage;
import com.meltara.zh.sdk.baselib.db.base.QueryParams;
import com.meltara.zh.sdk.baselib.db.base.ZhBaseProvider;
import com.meltara.zh.sdk.baselib.pub.PubDbStorage;
import com.meltara.zh.sdk.baselib.utils.ContextUtil;

import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 默认的 ContentProvider 类
 */
public class ZhDefProvider extends ZhBaseProvider {

    private static final String TAG = "ZhDefProvider";
    private static final boolean DEBUG = false;

    /**
     * Keyed by IDbStorage.getName(), so a second storage with the same name replaces the first.
     * The map is concurrent, so createStorage on any thread and provider calls can use it at the
     * same time.
     */
    private static final ConcurrentHashMap<String, IDbStorage> STORE_MAP = new ConcurrentHashMap<>();
    /**
     * Set by attachInfo, or by generateUri from the package name while it is still empty.
     */
    private static String authority;

    public static String CONTENT_URI_BASE;
    public static Context appContext;

    public static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";
    public static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";

    /**
     * 创建一个storage并登记到 STORE_MAP 中
     */
    public static void createStorage(IDbStorage storage) {
        Log.i(TAG, "createStorage " + storage.getName());
        // The storage receives whatever authority is set at this moment, and that is null until
        // attachInfo or generateUri has set it.
        initDb(storage);
    }

    public static IDbStorage getStorage(String name) {
        return STORE_MAP.get(name);
    }

    @Override
    public boolean onCreate() {
        Log.i(TAG, "onCreate " + authority);
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        Log.i(TAG, "attachInfo " + info.authority);
        // Native libraries must be loaded before any storage opens a database, so this comes
        // first.
        DbUtil.loadLibs(context);
        appContext = context.getApplicationContext();
        // Assigned before initDb so that the public storage below receives the real authority.
        authority = info.authority;
        CONTENT_URI_BASE = "content://" + authority;
        PubDbStorage dbStorage = new PubDbStorage(appContext);
        initDb(dbStorage);

        // The declared authority must equal the package name plus ".zh.provider", the same value
        // generateUri builds, or URIs from generateUri would not reach this provider.
        if (authority == null || !authority.equals(getAuth())) {
            throw new IllegalStateException("ZhDefProvider authorities is Error !!! " + authority);
        }

        // Called last. The framework's attachInfo then invokes onCreate.
        super.attachInfo(context, info);
    }

    private static void initDb(IDbStorage iDbStorage) {
        iDbStorage.setAuthority(authority);
        STORE_MAP.put(iDbStorage.getName(), iDbStorage);
    }

    @Override
    protected QueryParams getQueryParams(Uri uri, String selection, String[] selectionArgs) {
        return STORE_MAP.get(getDbName(uri)).getQueryParams(uri, selection, selectionArgs);
    }

    @Override
    protected SQLiteDatabase getWritableDatabase(Uri uri) {
        return STORE_MAP.get(getDbName(uri)).getWritableDatabase();
    }

    @Override
    protected SQLiteDatabase getReadableDatabase(Uri uri) {
        return STORE_MAP.get(getDbName(uri)).getReadableDatabase();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return super.insert(uri, values);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(uri, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return super.delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * 拼接 CP 中的url
     *
     * @param dbName 库名
     * @param tbName 表名
     * @return Uri
     */
    public static Uri generateUri(String dbName, String tbName) {
        // Lets URIs be built before attachInfo has run, using the same value attachInfo checks
        // against.
        if (TextUtils.isEmpty(authority)) {
            authority = getAuth();
            CONTENT_URI_BASE = "content://" + authority;
        }
        return Uri.parse(CONTENT_URI_BASE + "/" + dbName + "/" + tbName);
    }

    /**
     * 拼接 CP 中的url前缀
     *
     * @return authority
     */
    private static String getAuth() {
        return ContextUtil.getAppContext().getPackageName() + ".zh.provider";
    }

    /**
     * 从uri中获取 dbName
     *
     * @param uri uri
     * @return dbName
     */
    private String getDbName(Uri uri) {
        // A URI with no path segments makes get(0) throw IndexOutOfBoundsException.
        return uri.getPathSegments().get(0);
    }

    /**
     * 从uri中获取 tbName
     *
     * @param uri uri
     * @return tbName
     */
    private String getTbName(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
