/*
 * Collects the module, key and value columns of one settings row. Each put method returns the same
 * object so calls chain, and values() returns the internal ContentValues itself rather than a
 * copy.
 */
package com.meltara.zh.sdk.im.logic.black.database.setting;

import android.content.ContentValues;

class ImSetValues {

    private ContentValues mContentValues;

    ImSetValues() {
        mContentValues = new ContentValues();
    }

    public ContentValues values() {
        return mContentValues;
    }

    public ImSetValues putModule(String module) {
        mContentValues.put("module", module);
        return this;
    }

    public ImSetValues putKey(String key) {
        mContentValues.put("key", key);
        return this;
    }

    public ImSetValues putValue(String value) {
        mContentValues.put("value", value);
        return this;
    }
}
