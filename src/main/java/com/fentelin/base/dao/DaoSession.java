/*
 * Holds one DAO per entity for a single session. Each DAO is built from a cloned DaoConfig, so the
 * session gets identity scopes of its own instead of sharing the master's. Registering each DAO
 * under its entity class lets the inherited generic methods route an entity to the right table.
 * clear() empties the per-session caches.
 */
package com.fentelin.base.dao;

import android.database.sqlite.SQLiteDatabase;

import com.fentelin.base.dao.model.HttpCacheBean;
import com.fentelin.base.dao.model.SearchCacheBean;
import com.fentelin.base.dao.model.TaskBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig taskBeanDaoConfig;
    private final DaoConfig httpCacheBeanDaoConfig;
    private final DaoConfig searchCacheDaoConfig;

    private final TaskBeanDao taskBeanDao;
    private final HttpCacheBeanDao httpCacheBeanDao;
    private final SearchCacheDao searchCacheDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps identity scopes separate across sessions; if DaoMaster had not
        // registered TaskBeanDao, get returns null and clone throws a NullPointerException.
        taskBeanDaoConfig = daoConfigMap.get(TaskBeanDao.class).clone();
        taskBeanDaoConfig.initIdentityScope(type);

        httpCacheBeanDaoConfig = daoConfigMap.get(HttpCacheBeanDao.class).clone();
        httpCacheBeanDaoConfig.initIdentityScope(type);

        searchCacheDaoConfig = daoConfigMap.get(SearchCacheDao.class).clone();
        searchCacheDaoConfig.initIdentityScope(type);

        taskBeanDao = new TaskBeanDao(taskBeanDaoConfig, this);
        httpCacheBeanDao = new HttpCacheBeanDao(httpCacheBeanDaoConfig, this);
        searchCacheDao = new SearchCacheDao(searchCacheDaoConfig, this);

        // Maps each entity class to its DAO, so inherited insert, update and delete calls that
        // take only an entity find the right table.
        registerDao(TaskBean.class, taskBeanDao);
        registerDao(HttpCacheBean.class, httpCacheBeanDao);
        registerDao(SearchCacheBean.class, searchCacheDao);
    }

    /**
     * Drops only the cached objects; database rows stay, and later loads read them again.
     */
    public void clear() {
        taskBeanDaoConfig.getIdentityScope().clear();
        httpCacheBeanDaoConfig.getIdentityScope().clear();
        searchCacheDaoConfig.getIdentityScope().clear();
    }

    public TaskBeanDao getTaskBeanDao() {
        return taskBeanDao;
    }

    public HttpCacheBeanDao getHttpCacheBeanDao() {
        return httpCacheBeanDao;
    }

    public SearchCacheDao getSearchCacheDao() {
        return searchCacheDao;
    }

}
