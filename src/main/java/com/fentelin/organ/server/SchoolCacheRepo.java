/*
 * Adds course-specific reads to the HTTP cache and manages search history in a second local table.
 * Cached age filters and class lists are parsed from stored response JSON through the inherited
 * cache lookup, while search entries are queried, saved and deleted by type or text. It keeps its
 * own singleton, separate from the one HttpCacheHelper.getInstance returns.
 */
package com.fentelin.organ.server;

import android.text.TextUtils;

import com.fentelin.base.dao.SearchCacheDao;
import com.fentelin.base.dao.model.HttpCacheBean;
import com.fentelin.base.dao.model.SearchCacheBean;
import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.server.AnalyticsHelper;
import com.fentelin.base.util.AppLogger;
import com.fentelin.organ.server.bean.school.ClassData;
import com.fentelin.organ.server.bean.school.ClassFilterAge;
import com.fentelin.organ.server.bean.school.ReqClassList;
import com.fentelin.organ.server.bean.school.RspFilterAgeList;
import com.fentelin.organ.server.bean.school.RspListClass;

import java.util.List;

/**
 * 课程数据缓存
 *
 */
public class SchoolCacheRepo extends HttpCacheHelper {
    private static SchoolCacheRepo instance;

    private SchoolCacheRepo() {

    }

    public static SchoolCacheRepo getRepository() {
        if (instance == null) {
            instance = new SchoolCacheRepo();
        }
        return instance;
    }

    // 年龄过滤
    public List<ClassFilterAge> fetchAgeFilters() {
        // Params are null, so the lookup key is the URL followed by "&"; when nothing is cached
        // the result is null rather than an empty list.
        RspFilterAgeList data = getCached("classroom.php?mod=agelist&cmdcode=110",
                null, RspFilterAgeList.class);
        return data != null ? data.getList() : null;
    }

    // 搜索历史
    public List<SearchCacheBean> findSearchByType(int type) {
        // Newest entries come first because results sort in descending order on CreateTime.
        return AnalyticsHelper.getInstance().queryBuilder(7)
                .where(SearchCacheDao.Properties.Type.eq(type))
                .orderDesc(SearchCacheDao.Properties.CreateTime)
                .build().list();
    }

    // 保存搜索记录
    public void saveSearch(SearchCacheBean bean) {
        AnalyticsHelper.getInstance().save(7, bean, false);
    }

    // 删除搜索纪录
    public void deleteSearchText(String text) {
        // 单引号转义，避免搜索文字破坏 SQL 语句
        String sql = String.format("DELETE FROM %s WHERE %s = '%s'",
                AnalyticsHelper.getInstance().tableName(7),
                SearchCacheDao.Properties.SearchText.columnName,
                String.valueOf(text).replace("'", "''"));
        // String.valueOf turns a null text into the word null, and each quote is doubled, so the
        // text it's is matched as 'it''s' in the statement.
        AppLogger.d("excSql ==> " + sql);
        AnalyticsHelper.getInstance().execSql(7, sql);
    }

    // 删除搜索记录
    public void deleteSearchType(int type) {
        String sql = String.format("DELETE FROM %s WHERE %s = %d",
                AnalyticsHelper.getInstance().tableName(7),
                SearchCacheDao.Properties.Type.columnName,
                type);
        AppLogger.d("excSql ==> " + sql);
        AnalyticsHelper.getInstance().execSql(7, sql);
    }

    // 课程列表缓存
    public List<ClassData> findClasses(ReqClassList param) {
        // The key matches what saveCache stored for this request's URL and params, so only a
        // response cached under exactly those values is found; a null or empty stored text yields
        // null.
        HttpCacheBean bean = findCache(param.getReqUrl(), param.getReqParams());
        if (bean != null) {
            String data = bean.getData();
            if (data != null && !TextUtils.isEmpty(data)) {
                RspListClass rsp = HttpClient.getInstance().getGson().fromJson(data, RspListClass.class);
                return rsp.getList();
            }
        }
        return null;
    }

    public List<ClassData> findMyClasses() {
        return findClasses(new ReqClassList(ReqClassList.ClassListType.MY_COURSE));
    }
}
