/*
 * Maps TaskBean objects to the TASK_BEAN table for greenDAO, holding its SQL and converting
 * between a bean's six fields and statement parameters or cursor columns. The field order id,
 * type, status, updateTime, content, message is the same in Properties ordinals, CREATE TABLE,
 * bind indexes 1 to 6 and cursor offsets 0 to 5, and these must stay aligned when a column is
 * added. Null fields map to SQL NULL both ways, and an insert with a null id gets its key from
 * SQLite.
 */
package com.fentelin.base.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.fentelin.base.dao.model.TaskBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TASK_BEAN".
 */
public class TaskBeanDao extends AbstractDao<TaskBean, Long> {

    public static final String TABLENAME = "TASK_BEAN";

    /**
     * Properties of entity TaskBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        /**
         * status and updateTime are Integer properties stored in INTEGER columns.
         */
        public final static Property Status = new Property(2, Integer.class, "status", false, "STATUS");
        public final static Property UpdateTime = new Property(3, Integer.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property Message = new Property(5, String.class, "message", false, "MESSAGE");
    }

    public TaskBeanDao(DaoConfig config) {
        super(config);
    }

    public TaskBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TEXT columns back the String fields and INTEGER columns back the Long and Integer
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"TASK_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE\" TEXT," + // 1: type
                "\"STATUS\" INTEGER," + // 2: status
                "\"UPDATE_TIME\" INTEGER," + // 3: updateTime
                "\"CONTENT\" TEXT," + // 4: content
                "\"MESSAGE\" TEXT);"); // 5: message
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TASK_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TaskBean entity) {
        // Reset first, because this statement is reused and skipped nulls must not inherit
        // bindings from the last entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }

        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(3, status);
        }

        Integer updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            // updateTime is an Integer, bound as a long and read back with getInt.
            stmt.bindLong(4, updateTime);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(6, message);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key column instead of a numeric default that would look like a
        // real id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TaskBean readEntity(Cursor cursor, int offset) {
        // Uses columns offset+0 to offset+5; with offset 0, column 4 fills content and column 5
        // fills message.
        TaskBean entity = new TaskBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // status
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // updateTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // message
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TaskBean entity, int offset) {
        // Fills an existing object in place, so references held elsewhere see the reloaded values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUpdateTime(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMessage(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(TaskBean entity, long rowId) {
        // After insert the rowid becomes the bean's id, so later update or delete calls find the
        // same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TaskBean entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Enables in-place updates of task rows through update().
        return true;
    }

}
