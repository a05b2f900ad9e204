/*
 * Opens one greenDAO session over the organ.db SQLite file and sends every insert, update, save,
 * load and query to a DAO chosen by an integer table code. Every public method goes through
 * dao(table), so an unknown code fails with IllegalArgumentException before the database is
 * touched. getInstance builds the session on its first call from the application context, so the
 * application object must already be set up by then. The write methods can wrap their single
 * operation in a session transaction when asked.
 */
package com.fentelin.base.server;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fentelin.base.XltApplication;
import com.fentelin.base.dao.DaoMaster;
import com.fentelin.base.dao.DaoSession;
import com.fentelin.base.util.AppLogger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * Database access by table number: 2 = TaskBean, 6 = HttpCacheBean, 7 = SearchCacheBean.
 */
public class AnalyticsHelper {
    private static final String DB_NAME = "organ.db";

    /**
     * Volatile so that the unsynchronized read in getInstance sees a fully built helper.
     */
    private static volatile AnalyticsHelper instance;
    private static volatile long activeUid;

    private final DaoSession session;

    /**
     * getWritableDatabase creates the schema through the DaoMaster helper on first open; only the
     * session built over that database is kept.
     */
    private AnalyticsHelper(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        session = new DaoMaster(db).newSession();
    }

    /**
     * The second null test inside the lock stops two threads that both saw null from each building
     * a session.
     */
    public static AnalyticsHelper getInstance() {
        if (instance == null) {
            synchronized (AnalyticsHelper.class) {
                if (instance == null)
                    instance = new AnalyticsHelper(XltApplication.getContext());
            }
        }
        return instance;
    }

    public static void activate(Context context, long uid) {
        activeUid = uid;
        AppLogger.i("analytics activate uid=" + uid);
    }

    @SuppressWarnings("rawtypes")
    private AbstractDao dao(int table) {
        switch (table) {
            case 2:
                return session.getTaskBeanDao();
            case 6:
                return session.getHttpCacheBeanDao();
            case 7:
                return session.getSearchCacheDao();
            default:
                throw new IllegalArgumentException("unknown table " + table);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void insert(int table, final Object bean, boolean inTx) {
        final AbstractDao dao = dao(table);
        if (inTx) {
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    dao.insert(bean);
                }
            });
        } else {
            dao.insert(bean);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void update(int table, final Object bean, boolean inTx) {
        final AbstractDao dao = dao(table);
        if (inTx) {
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    dao.update(bean);
                }
            });
        } else {
            dao.update(bean);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void save(int table, final Object bean, boolean inTx) {
        final AbstractDao dao = dao(table);
        if (inTx) {
            session.runInTx(new Runnable() {
                @Override
                public void run() {
                    dao.insertOrReplace(bean);
                }
            });
        } else {
            dao.insertOrReplace(bean);
        }
    }

    /**
     * where is appended to the DAO's select, so "" returns every row.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> query(String where, int table) {
        return dao(table).queryRaw(where);
    }

    @SuppressWarnings("unchecked")
    public Object load(int table, Long id) {
        // greenDAO's load returns null when no row has that key.
        return dao(table).load(id);
    }

    @SuppressWarnings("unchecked")
    public Object findById(int table, Long id) {
        // Same key lookup as load.
        return dao(table).load(id);
    }

    /**
     * Raw so that both an assignment to QueryBuilder<X> and a chained where/order/build/list
     * returning List<X> compile; a generic method would make the chained form List<Object>.
     */
    @SuppressWarnings("rawtypes")
    public QueryBuilder queryBuilder(int table) {
        return dao(table).queryBuilder();
    }

    public String tableName(int table) {
        return dao(table).getTablename();
    }

    public void execSql(int table, String sql) {
        // All DAOs come from one session over one database, so table only decides which handle
        // runs the SQL.
        dao(table).getDatabase().execSQL(sql);
    }
}
