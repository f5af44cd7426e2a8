/*
 * Key-value settings store for one module, backed by a content provider at the given URI and
 * fronted by a per-instance cache. put inserts a row and caches the value only when the provider
 * reports success. Reads check the cache first and fall back to a provider query filtered by
 * module and key. remove and clear drop cache entries before deleting provider rows. Cursor column
 * positions are looked up once and held in a static map shared by every instance.
 */
package com.meltara.zh.sdk.im.logic.black.database.setting;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.api.IConfigItem;
import com.meltara.zh.sdk.baselib.api.IConfigModule;
import com.meltara.zh.sdk.baselib.db.config.ConfigItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ImBaseSet implements IConfigModule {

    /**
     * Holds only values written through put on this instance; values read from the provider are
     * never added.
     */
    private Map<String, String> cache = new HashMap<String, String>();
    /**
     * Positions of the module, key and value columns are set from the first cursor read and reused
     * for every later cursor of any instance. All queried row sets must therefore keep those
     * columns at the same positions.
     */
    private static Map<String, Integer> INDEX_MAPPING;
    private Uri uri;
    private final String moduleName;

    public ImBaseSet(Uri uri, String moduleName) {
        this.uri = uri;
        this.moduleName = moduleName;
    }

    @Override
    public boolean put(String key, String value) {
        // The cache is updated only after a positive insert result, so a failed insert leaves any
        // earlier cached value for the key in place.
        if (insert(moduleName, key, value)) {
            cache.put(key, value);
            return true;
        }
        return false;
    }

    @Override
    public String getString(String key, String defValue) {
        String setting = getString(key);
        if (TextUtils.isEmpty(setting)) {
            return defValue;
        }
        return setting;
    }

    /**
     * Returns the stored value only if it parses as a long greater than zero. For example, "15"
     * gives 15, while "0", "-3", "abc" or a missing key give defValue.
     */
    public long getPositive(String key, long defValue) {
        try {
            long result = Long.parseLong(getString(key));
            if (result > 0) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    @Override
    public int remove(String key) {
        // The cache entry is dropped before the delete. Later reads therefore go to the provider
        // even if the delete fails, in which case the method returns -1; otherwise it returns the
        // provider's delete count.
        cache.remove(key);
        try {
            return new ImSetSelection(uri).module(moduleName).and().key(key).delete();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int clear() {
        // Deletes every row of this module only; rows of other modules under the same URI stay.
        cache.clear();
        try {
            return new ImSetSelection(uri).module(moduleName).delete();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public List<IConfigItem> getList() {
        List<IConfigItem> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = new ImSetSelection(uri).module(moduleName).query(null);
            if (cursor != null) {
                boolean next = cursor.moveToFirst();
                while (next) {
                    IConfigItem item = restore(cursor);
                    list.add(item);
                    next = cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return list;
    }

    @Override
    public Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = new ImSetSelection(uri).module(moduleName).query(null);
            if (cursor != null) {
                boolean next = cursor.moveToFirst();
                while (next) {
                    ConfigItem item = restore(cursor);
                    map.put(item.getKey(), item.getValue());
                    next = cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(cursor);
        }
        return map;
    }

    /**
     * An empty or missing cache entry triggers a provider query, of which only the first matching
     * row is used. When no row is found, the cached value is returned as it was, or null if
     * nothing was cached.
     */
    private String getString(String key) {
        String setting = cache.get(key);
        if (TextUtils.isEmpty(setting)) {
            Cursor cursor = null;
            try {
                cursor = new ImSetSelection(uri).module(moduleName).and().key(key).query(null);
                if (cursor != null && cursor.moveToFirst()) {
                    setting = getValue(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cursor);
            }
        }
        return setting;
    }

    /**
     * Success is reported only for a positive insert result; any exception gives false.
     */
    private boolean insert(String module, String key, String val) {
        try {
            ImSetValues values = new ImSetValues();
            values.putModule(module);
            values.putKey(key);
            values.putValue(val);
            return new ImSetSelection(uri).insert(values.values()) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    private static HashMap<String, Integer> createIndexMapping(Cursor c) {
        HashMap<String, Integer> map = new HashMap<String, Integer>(3);
        map.put("module", c.getColumnIndexOrThrow("module"));
        map.put("key", c.getColumnIndexOrThrow("key"));
        map.put("value", c.getColumnIndexOrThrow("value"));
        return map;
    }

    /**
     * The mapping is built on the first call and never rebuilt afterwards.
     */
    private static void init(Cursor c) {
        if (INDEX_MAPPING == null) {
            INDEX_MAPPING = createIndexMapping(c);
        }
    }

    private static ConfigItem restore(Cursor c) {
        init(c);
        ConfigItem item = new ConfigItem();
        item.setModule(c.getString(INDEX_MAPPING.get("module")));
        item.setKey(c.getString(INDEX_MAPPING.get("key")));
        item.setValue(c.getString(INDEX_MAPPING.get("value")));
        return item;
    }

    private static String getValue(Cursor c) {
        init(c);
        return c.getString(INDEX_MAPPING.get("value"));
    }
}
