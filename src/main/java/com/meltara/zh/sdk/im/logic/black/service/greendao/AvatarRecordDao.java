/*
 * greenDAO data-access object mapping AvatarRecord to the AVATAR_RECORD table. actorId is the
 * INTEGER PRIMARY KEY stored in column "_id", followed by three nullable text columns. Properties,
 * the CREATE TABLE statement, the bind positions (1 to 4) and the cursor reads (offset+0 to
 * offset+3) all follow one column order, and changing one requires changing all of them. Because
 * the key is an SQLite INTEGER PRIMARY KEY, inserting with a null actorId lets SQLite assign the
 * row id, which updateKeyAfterInsert writes back into the entity.
 */
package com.meltara.zh.sdk.im.logic.black.service.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.meltara.zh.sdk.im.logic.black.service.avatar.AvatarRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AvatarRecordDao extends AbstractDao<AvatarRecord, Long> {

    public static final String TABLENAME = "AVATAR_RECORD";

    /**
     * Properties of entity AvatarRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name. The
         * ordinal equals the cursor offset used when reading and is one less than the bind
         * position.
         */
        public final static Property ActorId = new Property(0, Long.class, "actorId", true, "_id");
        public final static Property NowId = new Property(1, String.class, "nowId", false, "NOW_ID");
        public final static Property NowURL = new Property(2, String.class, "nowURL", false, "NOW_URL");
        public final static Property LocalId = new Property(3, String.class, "localId", false, "LOCAL_ID");
    }


    public AvatarRecordDao(DaoConfig config) {
        super(config);
    }

    public AvatarRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "AVATAR_RECORD"
        // (...), so calling it again on an existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"AVATAR_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: actorId
                "\"NOW_ID\" TEXT," + // 1: nowId
                "\"NOW_URL\" TEXT," + // 2: nowURL
                "\"LOCAL_ID\" TEXT);"); // 3: localId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AVATAR_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AvatarRecord entity) {
        // Bindings are cleared first because null fields are skipped below. Without clearing, a
        // reused statement would keep the previous entity's value in that slot instead of binding
        // NULL.
        stmt.clearBindings();
 
        // A null actorId leaves parameter 1 NULL, which makes SQLite choose the row id on insert.
        Long actorId = entity.getActorId();
        if (actorId != null) {
            stmt.bindLong(1, actorId);
        }
 
        String nowId = entity.getNowId();
        if (nowId != null) {
            stmt.bindString(2, nowId);
        }
 
        String nowURL = entity.getNowURL();
        if (nowURL != null) {
            stmt.bindString(3, nowURL);
        }
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(4, localId);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for the platform SQLiteStatement; the
     * two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AvatarRecord entity) {
        stmt.clearBindings();
 
        Long actorId = entity.getActorId();
        if (actorId != null) {
            stmt.bindLong(1, actorId);
        }
 
        String nowId = entity.getNowId();
        if (nowId != null) {
            stmt.bindString(2, nowId);
        }
 
        String nowURL = entity.getNowURL();
        if (nowURL != null) {
            stmt.bindString(3, nowURL);
        }
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(4, localId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column is returned as null rather than as a number, so a row without a key is
        // not mistaken for id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public AvatarRecord readEntity(Cursor cursor, int offset) {
        // offset lets these four columns be read wherever they start in the cursor row; each NULL
        // column becomes a null field.
        AvatarRecord entity = new AvatarRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // actorId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nowId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nowURL
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // localId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AvatarRecord entity, int offset) {
        // Refills an existing entity in place, using the same column order and null handling as
        // the constructing readEntity.
        entity.setActorId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNowId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNowURL(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AvatarRecord entity, long rowId) {
        // The SQLite row id becomes actorId. For example, inserting a record with null actorId
        // into an empty table gives rowId 1, so the entity ends with actorId 1.
        entity.setActorId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AvatarRecord entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getActorId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AvatarRecord entity) {
        // Unlike getKey, this dereferences entity, so a null entity throws NullPointerException.
        return entity.getActorId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
