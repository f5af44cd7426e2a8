/*
 * Stores typed config entries for one module as string rows through a ContentResolver and turns
 * change URIs into ConfigEvent objects. Each put converts its value to text and inserts a row,
 * tagging the request URI with OP_TYPE, key and value parameters. remove and clear tag their
 * deletes the same way, and queryChanged reads those parameter names back. Typed getters all go
 * through getString and then parse the text; the overloads that take a default return it when the
 * item is not found.
 */
package com.meltara.zh.sdk.baselib.db.config;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.meltara.zh.sdk.baselib.api.IConfigItem;
import com.meltara.zh.sdk.baselib.api.IConfigModule;
import com.meltara.zh.sdk.baselib.db.base.ZhDbObserver;
import com.meltara.zh.sdk.baselib.db.exception.ItemNotFoundException;
import com.meltara.zh.sdk.baselib.db.exception.WrongTypeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ZhBaseConfig extends ZhDbObserver<ConfigEvent> implements IConfigModule{
    /**
     * These query-parameter names tag write URIs and are read back from a change URI in
     * queryChanged.
     */
    private static final String TAG_KEY = "TAG_KEY";
    private static final String TAG_VALUE = "TAG_VALUE";
    private static final String OP_TYPE = "OP_TYPE";

    public enum OpType {
        CHANGE("change"),
        DELETE("delete"),
        CLEAR("clear");

        private String value;
        OpType(String value) {
            this.value = value;
        }

        /**
         * Matches the lowercase parameter text such as "delete", not the constant name. An unknown
         * or missing value yields null.
         */
        static OpType typeOfValue(String value) {
            for (OpType type : values()) {
                if (type.value.equals(value)) return type;
            }
            return null;
        }
    }

    private final String moduleName;

    public ZhBaseConfig(Context context, Uri contentUri, String module) {
        // The observed URI is the given content URI with the module name appended as its last path
        // segment. The resolver comes from the application context, not the caller's context.
        super(context.getApplicationContext().getContentResolver(), contentUri.buildUpon().appendPath(module).build());
        this.moduleName = module;
    }

    @Override
    protected ConfigEvent queryChanged(Uri uri) {
        // A URI without a recognised OP_TYPE produces null instead of an event.
        OpType type = OpType.typeOfValue(uri.getQueryParameter(OP_TYPE));
        if (type != null) {
            ConfigEvent event = new ConfigEvent();
            event.type = type;
            // CLEAR has no case here, so its event carries neither key nor value.
            switch (type) {
                case DELETE:
                    event.key = uri.getQueryParameter(TAG_KEY);
                    break;
                case CHANGE:
                    event.key = uri.getQueryParameter(TAG_KEY);
                    event.value = uri.getQueryParameter(TAG_VALUE);
                    break;
            }
            return event;
        }
        return null;
    }

    // ================================================ 客户接口 =========================================================================
    public String getModule() { return moduleName; }


    /**
     * Put String in the config.
     *
     * @param key   key to save the value under
     * @param value value to save for the given key
     * @return true if save with success otherwise false
     */
    @Override
    public boolean put(String key, String value) {
        return insert(moduleName, key, value);
    }
    /**
     * Numbers and booleans are stored as their String.valueOf text: put(k, 3) stores "3" and
     * put(k, true) stores "true". The typed getters parse that text back.
     */
    public boolean put(String key, int value) {
        return insert(moduleName, key, String.valueOf(value));
    }
    public boolean put(String key, float value) {
        return insert(moduleName, key, String.valueOf(value));
    }
    public boolean put(String key, long value) {
        return insert(moduleName, key, String.valueOf(value));
    }
    public boolean put(String key, boolean value) {
        return insert(moduleName, key, String.valueOf(value));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return getBoolean(key);
        } catch (ItemNotFoundException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key) throws ItemNotFoundException {
        // Boolean.parseBoolean yields true only for "true", ignoring case. A stored "1" or "yes"
        // therefore reads as false rather than raising WrongTypeException.
        String booleanAsString = getString(key);
        return Boolean.parseBoolean(booleanAsString);
    }

    public float getFloat(String key, float defaultValue) {
        try {
            return getFloat(key);
        } catch (ItemNotFoundException e) {
            return defaultValue;
        }
    }

    public float getFloat(String key) throws ItemNotFoundException {
        String floatAsString = getString(key);
        throwForNullValue(floatAsString, Float.class, key);
        try {
            return Float.parseFloat(floatAsString);
        } catch (NumberFormatException nfe) {
            throw new WrongTypeException(nfe);
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            return getInt(key);
        } catch (ItemNotFoundException e) {
            return defaultValue;
        }
    }

    public int getInt(String key) throws ItemNotFoundException {
        String intAsString = getString(key);
        throwForNullValue(intAsString, Integer.class, key);
        // Parse failures are rethrown as WrongTypeException. For example, put(k, 1.5f) stores
        // "1.5", and getInt(k) then fails in Integer.parseInt.
        try {
            return Integer.parseInt(intAsString);
        } catch (NumberFormatException nfe) {
            throw new WrongTypeException(nfe);
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return getLong(key);
        } catch (ItemNotFoundException e) {
            return defaultValue;
        }
    }

    public long getLong(String key) throws ItemNotFoundException {
        String longAsString = getString(key);
        throwForNullValue(longAsString, Long.class, key);
        try {
            return Long.parseLong(longAsString);
        } catch (NumberFormatException nfe) {
            throw new WrongTypeException(nfe);
        }
    }

    public String getString(String key) throws ItemNotFoundException {
        // Matches rows on both this module and the key, and only the cursor's first row is read.
        Cursor cursor = new ConfigSelection(uri).module(moduleName).and().key(key).query(contentResolver);
        String result = null;
        if (cursor != null && cursor.moveToFirst()) {
            result = getValue(cursor);
        }
        closeQuietly(cursor);

        // A missing row and a row whose value column is null both end up here as
        // ItemNotFoundException.
        if (result == null) {
            throw new ItemNotFoundException(
                    String.format("Value for Key <%s> not found", key));
        }
        return result;
    }

    @Override
    public String getString(String key, String defaultValue) {
        try {
            return getString(key);
        } catch (ItemNotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * Removes Value from the config for the given key
     *
     * @param key key of the value that should be removed
     * @return the number of the deleted items. 0 for nothing was deleted
     */
    @Override
    public int remove(String key) {
        // The DELETE type and key parameters ride on the delete URI beside the module-and-key
        // condition. The result is the provider's count of deleted rows.
        return new ConfigSelection(uri)
                .addParam(OP_TYPE, OpType.DELETE.value)
                .addParam(TAG_KEY, key)
                .module(moduleName).and().key(key)
                .delete(contentResolver);
    }

    /**
     * Removes all values from current module config.
     *
     * @return the number of the deleted items. 0 for nothing was deleted
     */
    @Override
    public int clear() {
        // Only the module condition is applied, so every key of this module is deleted. The URI is
        // tagged with CLEAR but no key.
        return new ConfigSelection(uri)
                .addParam(OP_TYPE, OpType.CLEAR.value)
                .module(moduleName)
                .delete(contentResolver);
    }

    /**
     * 获取当前模块的参数列表
     */
    @Override
    public List<IConfigItem> getList() {
        // The raw cast retypes the ConfigItem list from the private overload to the interface's
        // element type without copying it.
        return (List)getList(uri);
    }

    /**
     * 获取当前模块的参数表
     */
    @Override
    public Map<String, String> getMap() {
        Cursor cursor = new ConfigSelection(uri).module(moduleName).query(contentResolver);
        Map<String, String> map = new HashMap<>();
        if (cursor != null) {
            // Walks every row of the module. HashMap.put overwrites, so a repeated key would keep
            // the last row read.
            boolean succ = cursor.moveToFirst();
            while (succ) {
                ConfigItem item = restore(cursor);
                map.put(item.getKey(), item.getValue());
                succ = cursor.moveToNext();
            }
        }
        closeQuietly(cursor);
        return map;
    }

    // ================================================ 内部实现 =========================================================================

    private void throwForNullValue(String value, Class<?> expected, String key) throws WrongTypeException {
        // Raises WrongTypeException with an explanatory message when the text is null, for getters
        // whose primitive result cannot hold null.
        if (value == null) {
            throw new WrongTypeException("The value for key <" + key + "> is null. "
                    + "You obviously saved this value as String and try to access it with type "
                    + expected.getSimpleName() + " which cannot be null. "
                    + " Always use getString(key, defaultValue) when accessing data you saved with put(String)."
            );
        }
    }


    private boolean insert(String moduleName, String key, String strValue) {
        ConfigContentValues values = new ConfigContentValues();
        values.putModule(moduleName);
        values.putKey(key);
        values.putValue(strValue);

        // Success means the provider returned a non-null URI. The CHANGE type, key and value
        // parameters ride on the insert URI.
        return new ConfigSelection(uri)
                .addParam(OP_TYPE, OpType.CHANGE.value)
                .addParam(TAG_KEY, key)
                .addParam(TAG_VALUE, strValue)
                .insert(contentResolver, values.values()) != null;
    }

    /**
     * The parameter shadows the field of the same name, and getList() passes that field. Rows are
     * converted in cursor order.
     */
    private List<ConfigItem> getList(Uri uri) {
        Cursor cursor = new ConfigSelection(uri).module(moduleName).query(contentResolver);
        List<ConfigItem> items = new ArrayList<ConfigItem>();
        if (cursor != null) {
            boolean succ = cursor.moveToFirst();
            while (succ) {
                items.add(restore(cursor));
                succ = cursor.moveToNext();
            }
        }
        closeQuietly(cursor);
        return items;
    }

    private static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Column positions are computed once from the first cursor seen by restore or getValue, then
     * reused for every later cursor. Every query must therefore return module, key and value at
     * the same indexes.
     */
    private static Map<String, Integer> INDEX_MAPPING = null;
    private static HashMap<String, Integer> createIndexMapping(Cursor cursor) {
        HashMap<String, Integer> indexMapping = new HashMap<>(3);
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of the
        // three columns.
        indexMapping.put(DefConfigTable.MODULE, cursor.getColumnIndexOrThrow(DefConfigTable.MODULE));
        indexMapping.put(DefConfigTable.KEY, cursor.getColumnIndexOrThrow(DefConfigTable.KEY));
        indexMapping.put(DefConfigTable.VALUE, cursor.getColumnIndexOrThrow(DefConfigTable.VALUE));
        return indexMapping;
    }

    private static void init(Cursor cursor) {
        if (INDEX_MAPPING == null) {
            INDEX_MAPPING = createIndexMapping(cursor);
        }
    }

    /**
     * Copies module, key and value of the current row into a new ConfigItem, so the cursor must
     * already sit on a row.
     */
    private static ConfigItem restore(Cursor cursor) {
        init(cursor);
        ConfigItem item = new ConfigItem();
        item.setModule(cursor.getString(INDEX_MAPPING.get(DefConfigTable.MODULE)));
        item.setKey(cursor.getString(INDEX_MAPPING.get(DefConfigTable.KEY)));
        item.setValue(cursor.getString(INDEX_MAPPING.get(DefConfigTable.VALUE)));
        return item;
    }

    private static String getValue(Cursor cursor) {
        init(cursor);
        return cursor.getString(INDEX_MAPPING.get(DefConfigTable.VALUE));
    }

}
