/*
 * Runs insert, query and delete through a ContentResolver, using the URI, selection, arguments and
 * order built up by the inherited ZhBaseSelection methods such as addLessThanOrEquals and orderBy.
 */
package com.meltara.zh.sdk.baselib.log.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.meltara.zh.sdk.baselib.db.base.ZhBaseSelection;

public class LogSelection extends ZhBaseSelection<LogSelection> {

    public LogSelection(Uri uri) {
        super(uri);
    }

    public Uri insert(ContentResolver contentResolver, ContentValues values) {
        return contentResolver.insert(uri(), values);
    }

    public Cursor query(ContentResolver contentResolver) {
        // A null projection returns all columns, which restore then finds by name.
        return contentResolver.query(uri(), null, sel(), args(), order());
    }

    public int delete(ContentResolver contentResolver) {
        return contentResolver.delete(uri(), sel(), args());
    }

}
