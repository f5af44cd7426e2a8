/*
 * Sends insert, update, query, delete and count calls through a ContentResolver to the config
 * table, narrowed by module and key. Each call uses the URI, where clause, arguments and order
 * built up by the base selection class. Filters are chained before the final call, so the
 * operation runs against the condition assembled so far.
 */
package com.meltara.zh.sdk.baselib.db.config;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meltara.zh.sdk.baselib.db.base.ZhBaseSelection;

class ConfigSelection extends ZhBaseSelection<ConfigSelection> {
    ConfigSelection(final Uri uri) {
        super(uri);
    }

    public Uri insert(ContentResolver contentResolver, final ContentValues values) {
        return contentResolver.insert(uri(), values);
    }

    public int update(ContentResolver contentResolver, final ContentValues values) {
        return contentResolver.update(uri(), values, sel(), args());
    }

    public Cursor query(ContentResolver contentResolver) {
        return query(contentResolver, null);
    }

    /**
     * A null projection asks the provider for all columns.
     */
    public Cursor query(ContentResolver contentResolver, String[] projection) {
        return contentResolver.query(uri(), projection, sel(), args(), order());
    }

    public int delete(ContentResolver contentResolver) {
        return contentResolver.delete(uri(), sel(), args());
    }

    /**
     * Returns the integer in the first column of the first row. It returns 0 when the resolver
     * gives no cursor or the cursor has no rows. The finally block closes the cursor even if
     * reading it throws.
     */
    public int count(ContentResolver contentResolver) {
        final Cursor cursor = contentResolver.query(uri(), countAll(), sel(), args(), null);
        if (cursor == null) {
            return 0;
        } else {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
                return 0;
            } finally {
                cursor.close();
            }
        }
    }

    public ConfigSelection orderById(boolean desc) {
        return orderBy(DefConfigTable.ID, desc);
    }

    /**
     * Passing false sorts ids in ascending order.
     */
    public ConfigSelection orderById() {
        return orderById(false);
    }

    public ConfigSelection module(String... value) {
        return addEquals(DefConfigTable.MODULE, value);
    }

    public ConfigSelection key(String... value) {
        return addEquals(DefConfigTable.KEY, value);
    }

    public ConfigSelection orderByKey(boolean desc) {
        return orderBy(DefConfigTable.KEY, desc);
    }

    public ConfigSelection orderByKey() {
        return orderBy(DefConfigTable.KEY, false);
    }

    public ConfigSelection orderByValue(boolean desc) {
        return orderBy(DefConfigTable.VALUE, desc);
    }

    public ConfigSelection orderByValue() {
        return orderBy(DefConfigTable.VALUE, false);
    }
}
