/*
 * Reads and writes session themes by user id through InnerProvider on the session theme URI. Reads
 * turn each cursor row into a SessionTheme with getSessionThemeByCursor. Writes build
 * ContentValues from a SessionTheme with getContentValuesBySessionTheme, over the same eight
 * columns. They then update the rows with that user_id if any exist, and insert a new row
 * otherwise. is_inner is stored as 1 or 0 and read back as true for any nonzero value.
 */
package com.meltara.zh.sdk.im.logic.black.service;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.im.api.ext_yst.SessionTheme;
import com.meltara.zh.sdk.im.logic.black.database.InnerProvider;
import com.meltara.zh.sdk.im.logic.black.database.table.SessionThemeTable;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionThemeService;

public class SessionThemeServiceImpl implements SessionThemeService {
    @Override
    public ZHResult<SessionTheme> getSessionThemeByUserId(long userId) {
        String[] args = new String[]{String.valueOf(userId)};
        Cursor cursor = null;
        SessionTheme sessionTheme = null;

        try {
            cursor = InnerProvider.query(SessionThemeTable.CONTENT_URI, null, "user_id=?", args, null);
            if (cursor != null) {
                // When several rows share the user id, each one overwrites the previous result, so
                // the last row read is the one returned.
                while (cursor.moveToNext()) {
                    sessionTheme = getSessionThemeByCursor(cursor);
                }
                cursor.close();
            }
            if (sessionTheme != null) {
                return new ZHResult<>(sessionTheme);
            }
            // When no row matches, the result carries code -1 and an empty message rather than a
            // null theme.
            return new ZHResult<>(-1, "");
        } finally {
            // The finally block also closes the cursor when the query or the row mapping throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public ZHResult<Void> setSessionTheme(SessionTheme sessionTheme) {
        // The theme's userId both selects the row to update and is written as its user_id. The
        // result holds null whatever the write did.
        insert(getContentValuesBySessionTheme(sessionTheme), sessionTheme.userId);
        return new ZHResult<>(null);
    }

    private static void insert(ContentValues values, long userId) {
        Cursor cursor = null;
        String[] args = new String[]{String.valueOf(userId)};
        try {
            cursor = InnerProvider.query(SessionThemeTable.CONTENT_URI, null, "user_id=?", args, null);
            // A count of zero leads to an insert. One or more rows means every row with that
            // user_id is updated to the same values.
            if (cursor.getCount() > 0) {
                InnerProvider.update(SessionThemeTable.CONTENT_URI, values, "user_id=?", args);
            } else {
                InnerProvider.insert(SessionThemeTable.CONTENT_URI, values);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static SessionTheme getSessionThemeByCursor(Cursor cursor) {
        SessionTheme sessionTheme = new SessionTheme();
        sessionTheme.theme_id = cursor.getInt(cursor.getColumnIndex("theme_id"));
        sessionTheme.token = cursor.getString(cursor.getColumnIndex("token"));
        sessionTheme.userId = cursor.getLong(cursor.getColumnIndex("user_id"));
        sessionTheme.name = cursor.getString(cursor.getColumnIndex("name"));
        sessionTheme.themePath = cursor.getString(cursor.getColumnIndex("theme_path"));
        sessionTheme.iconPath = cursor.getString(cursor.getColumnIndex("icon_path"));
        sessionTheme.status = cursor.getInt(cursor.getColumnIndex("status"));
        sessionTheme.isInnerResource = cursor.getInt(cursor.getColumnIndex("is_inner")) != 0;
        return sessionTheme;
    }

    private static ContentValues getContentValuesBySessionTheme(SessionTheme sessionTheme) {
        ContentValues values = new ContentValues();
        values.put("theme_id", sessionTheme.theme_id);
        values.put("token", sessionTheme.token);
        values.put("user_id", sessionTheme.userId);
        values.put("name", sessionTheme.name);
        values.put("theme_path", sessionTheme.themePath);
        values.put("icon_path", sessionTheme.iconPath);
        values.put("status", sessionTheme.status);
        values.put("is_inner", sessionTheme.isInnerResource ? 1 : 0);
        return values;
    }
}
