/*
 * greenDAO data-access object mapping WebPos to the WEB_POS table. URL is the text primary key,
 * and POS and CURRENT_TIME are non-null integers. Because the key is a string, SQLite never
 * generates it; updateKeyAfterInsert ignores the row id and returns the entity's url. Bind
 * positions 1 to 3 and cursor reads offset+0 to offset+2 follow the order of Properties.
 */
package com.meltara.zh.sdk.im.logic.black.service.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltara.zh.sdk.im.logic.black.service.favorite.WebPos;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class WebPosDao extends AbstractDao<WebPos, String> {

    public static final String TABLENAME = "WEB_POS";

    /**
     * Properties of entity WebPos.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Url = new Property(0, String.class, "url", true, "URL");
        public final static Property Pos = new Property(1, int.class, "pos", false, "POS");
        /**
         * pos and currentTime are primitives, matching their NOT NULL columns, so they never need
         * a null check when bound or read.
         */
        public final static Property CurrentTime = new Property(2, long.class, "currentTime", false, "CURRENT_TIME");
    }


    public WebPosDao(DaoConfig config) {
        super(config);
    }

    public WebPosDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // URL is declared NOT NULL, so inserting an entity whose url is null leaves parameter 1
        // unbound (NULL) and the insert fails on that constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"WEB_POS\" (" +
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"POS\" INTEGER NOT NULL ," + // 1: pos
                "\"CURRENT_TIME\" INTEGER NOT NULL );"); // 2: currentTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WEB_POS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WebPos entity) {
        // Bindings are cleared so a null url does not reuse the previous entity's string in slot
        // 1.
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        // Primitive fields are bound unconditionally; an unset pos or currentTime is stored as 0.
        stmt.bindLong(2, entity.getPos());
        stmt.bindLong(3, entity.getCurrentTime());
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform SQLiteStatement; keep both
     * identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WebPos entity) {
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        stmt.bindLong(2, entity.getPos());
        stmt.bindLong(3, entity.getCurrentTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public WebPos readEntity(Cursor cursor, int offset) {
        // pos and currentTime are read without isNull checks because their columns are NOT NULL.
        WebPos entity = new WebPos(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.getInt(offset + 1), // pos
            cursor.getLong(offset + 2) // currentTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, WebPos entity, int offset) {
        // Refills an existing entity in place with the same column order as the constructing
        // readEntity.
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPos(cursor.getInt(offset + 1));
        entity.setCurrentTime(cursor.getLong(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(WebPos entity, long rowId) {
        // rowId is ignored because the key is the url the caller already supplied.
        return entity.getUrl();
    }
    
    @Override
    public String getKey(WebPos entity) {
        if(entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WebPos entity) {
        // A null entity throws NullPointerException here; an entity with a null url counts as
        // having no key.
        return entity.getUrl() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
