/*
 * Maps SearchCacheBean objects to the SEARCH_CACHE_BEAN table: the table SQL, statement binding
 * for insert and update, and cursor reading into new or existing beans. The columns id, type,
 * createTime and searchText keep one order across Properties ordinals, CREATE TABLE, bind indexes
 * 1 to 4 and cursor offsets 0 to 3. Null fields are stored and read back as NULL.
 */
package com.fentelin.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentelin.base.dao.model.SearchCacheBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_CACHE_BEAN".
 */
public class SearchCacheDao extends AbstractDao<SearchCacheBean, Long> {

    public static final String TABLENAME = "SEARCH_CACHE_BEAN";

    /**
     * Properties of entity SearchCacheBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * TYPE holds an Integer; SearchCacheBean.TYPE_CIRCLE_SEARCH is one value stored here.
         */
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property SearchText = new Property(3, String.class, "searchText", false, "SEARCH_TEXT");
    }

    public SearchCacheDao(DaoConfig config) {
        super(config);
    }

    public SearchCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_CACHE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"CREATE_TIME\" INTEGER," + // 2: createTime
                "\"SEARCH_TEXT\" TEXT);"); // 3: searchText
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_CACHE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SearchCacheBean entity) {
        // Clears values left on this reused statement by the previous entity, so null fields bind
        // as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A missing id leaves parameter 1 unbound, so SQLite picks the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            // The Integer widens to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(2, type);
        }

        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }

        String searchText = entity.getSearchText();
        if (searchText != null) {
            stmt.bindString(4, searchText);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the entity's first column; offset is nonzero when the cursor row
        // holds other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SearchCacheBean readEntity(Cursor cursor, int offset) {
        // Columns offset+0 to offset+3 map to id, type, createTime and searchText in constructor
        // order; for example, offset 2 reads searchText from column 5.
        SearchCacheBean entity = new SearchCacheBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // createTime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // searchText
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SearchCacheBean entity, int offset) {
        // Overwrites every field of the given bean, setting null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSearchText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(SearchCacheBean entity, long rowId) {
        // Writes the assigned rowid back so the bean can be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SearchCacheBean entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
