/*
 * Maps HttpCacheBean objects to rows of the HTTP_CACHE_BEAN table for greenDAO. It holds the
 * table's SQL, binds an entity's seven fields to a prepared statement for insert or update, and
 * reads cursor columns back into new or existing beans. The Properties ordinals, the CREATE TABLE
 * list, the bindValues indexes and the readEntity offsets all share one column order, so a change
 * to one must be made in all four. Null fields become SQL NULL and read back as null.
 */
package com.fentelin.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentelin.base.dao.model.HttpCacheBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "HTTP_CACHE_BEAN".
 */
public class HttpCacheBeanDao extends AbstractDao<HttpCacheBean, Long> {

    public static final String TABLENAME = "HTTP_CACHE_BEAN";

    /**
     * Properties of entity HttpCacheBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag true; the last argument is the column name used in
         * queries.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Params = new Property(2, String.class, "params", false, "PARAMS");
        public final static Property Key = new Property(3, String.class, "key", false, "KEY");
        public final static Property CreateTime = new Property(4, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(5, Long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Data = new Property(6, String.class, "data", false, "DATA");
    }

    public HttpCacheBeanDao(DaoConfig config) {
        super(config);
    }

    public HttpCacheBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, creating over an existing table does nothing instead of raising an SQLite
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HTTP_CACHE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"PARAMS\" TEXT," + // 2: params
                "\"KEY\" TEXT," + // 3: key
                "\"CREATE_TIME\" INTEGER," + // 4: createTime
                "\"UPDATE_TIME\" INTEGER," + // 5: updateTime
                "\"DATA\" TEXT);"); // 6: data
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HTTP_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HttpCacheBean entity) {
        // The statement is reused across entities, so without clearing, a null field would keep
        // the previous entity's value instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Left unbound when null, so the INTEGER PRIMARY KEY column gets a new rowid on insert.
        if (id != null) {
            // Statement indexes are 1-based: Property ordinal 0 binds at 1, and ordinal 6 (data)
            // binds at 7.
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(3, params);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(4, key);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(5, createTime);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(6, updateTime);
        }

        String data = entity.getData();
        if (data != null) {
            stmt.bindString(7, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; with offset 3 the key is
        // read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HttpCacheBean readEntity(Cursor cursor, int offset) {
        // Cursor columns offset+0 to offset+6 feed the constructor in its argument order, and the
        // isNull checks keep SQL NULL as null instead of a default value.
        HttpCacheBean entity = new HttpCacheBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // params
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // key
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // createTime
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // updateTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HttpCacheBean entity, int offset) {
        // Refills an existing bean in place, for when a reload must update an object the identity
        // scope already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParams(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setUpdateTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setData(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(HttpCacheBean entity, long rowId) {
        // Copies the rowid SQLite assigned into the bean, so after insert the object carries its
        // new primary key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HttpCacheBean entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO update and refresh rows in place through this DAO.
        return true;
    }

}
