/*
 * Builds the ContentValues for one config row by filling the module, key and value columns named
 * in DefConfigTable through chainable setters. values() hands back the same map the setters
 * filled.
 */
package com.meltara.zh.sdk.baselib.db.config;

import android.content.ContentValues;

/**
 * ZhBaseConfig 用到的ContentValues
 *
 */
class ConfigContentValues {
    private ContentValues mContentValues = new ContentValues();

    public ContentValues values() {
        return mContentValues;
    }

    public ConfigContentValues putModule(String value) {
        mContentValues.put(DefConfigTable.MODULE, value);
        return this;
    }

    public ConfigContentValues putKey(String value) {
        mContentValues.put(DefConfigTable.KEY, value);
        return this;
    }

    public ConfigContentValues putValue(String value) {
        mContentValues.put(DefConfigTable.VALUE, value);
        return this;
    }
}
