/*
 * Binds a selection built through ZhBaseSelection to a ZhBaseInnerProvider, so each query, count,
 * update, delete or insert forwards the selection's uri(), sel(), args() and order() into the
 * provider's matching method. The provider does the locking and init checks, so its error results,
 * such as -1 or a null Cursor, come back unchanged.
 */
package com.meltara.zh.sdk.baselib.db.compact;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meltara.zh.sdk.baselib.db.base.ZhBaseSelection;

import java.util.List;

public class ProviderSelection<T extends ProviderSelection<?>> extends ZhBaseSelection<T> {

    private ZhBaseInnerProvider provider;

    public ProviderSelection(Uri u, ZhBaseInnerProvider provider) {
        super(u);
        this.provider = provider;
    }

    public Cursor query(String[] projection) {
        return provider.query(uri(), projection, sel(), args(), order());
    }

    /**
     * Queries with the countAll() projection and no sort order, then reads column 0 of the first
     * row; an empty cursor gives 0, and the finally closes the cursor even if reading throws.
     */
    public int count() {
        Cursor c = null;
        try {
            c = provider.query(uri(), countAll(), sel(), args(), null);
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public int update(ContentValues values) {
        return provider.update(uri(), values, sel(), args());
    }

    /**
     * Keeps the selection's where clause but takes one argument array per update from the caller
     * instead of args().
     */
    public int updateBatch(List<ContentValues> values, List<String[]> args) {
        return provider.updateBatch(uri(), values, sel(), args);
    }

    public int updateBatch(ContentValues values, List<String[]> args) {
        return provider.updateBatch(uri(), values, sel(), args);
    }

    public int delete() {
        return provider.delete(uri(), sel(), args());
    }

    /**
     * Inserts ignore sel() and args(); only the Uri is used to find the table.
     */
    public int bulkInsert(ContentValues[] contentValues) {
        return provider.bulkInsert(uri(), contentValues);
    }

    public int bulkInsertWithOnConflict(ContentValues[] contentValues) {
        return provider.bulkInsertWithOnConflict(uri(), contentValues);
    }

    public long insert(ContentValues values) {
        return provider.insertReturnLong(uri(), values);
    }

    public long insertOrReplace(ContentValues values) {
        return provider.insertOrReplace(uri(), values);
    }
}
