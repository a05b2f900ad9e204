/*
 * Caches HTTP responses as JSON text in a local store, keyed by request URL plus parameters.
 * saveCache inserts or updates a row, findCache fetches it by an id derived from that key,
 * getCached parses the stored text back into a requested type with the HttpClient's Gson, and
 * tryLoadFromCache answers a request from the cache only when the device is offline.
 */
package com.fentelin.organ.server;

import android.content.Context;
import android.support.annotation.NonNull;

import com.fentelin.base.dao.model.HttpCacheBean;
import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.server.AnalyticsHelper;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.NetWorkUtils;

public class HttpCacheHelper {
    private static HttpCacheHelper instance;

    /**
     * Lazily creates one shared instance; creation is not synchronized.
     */
    public static HttpCacheHelper getInstance() {
        if (instance == null) {
            instance = new HttpCacheHelper();
        }
        return instance;
    }

    /**
     * 本地没有网络且缓存中有数据时，
     * 直接从缓存加载并回调
     * @return 返回结果，true,说明从缓存加载成功
     */
    public <T> boolean tryLoadFromCache(Context context,
                                        String url,
                                        String params,
                                        Class<? extends T> classOfT,
                                        ResultCallback<T> callback)
    {
        // While online this always returns false so the caller uses the network; an offline cache
        // hit returns true even when callback is null.
        if(!NetWorkUtils.isNetworkAvailable(context)) {
            T data = getCached(url, params, classOfT);
            if (data != null) {
                if (callback != null) {
                    callback.onResponse(data, null);
                }
                return true;
            }
        }
        return false;
    }

    public HttpCacheBean findCache(String url, String params) {
        String key = buildKey(url, params);
        // The row id is the key's int hashCode widened to long, so a negative hash stays negative;
        // url "a.php" with null or empty params both give key "a.php&".
        Long id = Integer.valueOf(key.hashCode()).longValue();
        return (HttpCacheBean) AnalyticsHelper.getInstance().findById(6, id);
    }

    public void saveCache(String url, String params, String text) {
        String key = buildKey(url, params);
        long now = System.currentTimeMillis();
        HttpCacheBean bean = findCache(url, params);
        // A new row gets the current time for both of its time arguments; an existing row keeps
        // its id and key and changes only its update time and data.
        if(bean == null) {
            AppLogger.d("database==>insert");
            bean = new HttpCacheBean(Integer.valueOf(key.hashCode()).longValue(), url, params, key
                    , now, now, text);
        } else {
            AppLogger.d("database==>replace");
            bean.setUpdateTime(now);
            bean.setData(text);
        }
        AnalyticsHelper.getInstance().save(6, bean, false);
    }

    public <T> T getCached(String url, String params,
                           Class<? extends T> classOfT) {
        HttpCacheBean bean = findCache(url, params);
        Object val = null;
        if(bean != null) {
            String text = bean.getData();
            val = HttpClient.getInstance().getGson().fromJson(text, classOfT);
        }
        return (T) val;
    }

    @NonNull
    private String buildKey(String url, String params) {
        String p = params == null ? "" : params;
        return url + "&" + p;
    }
}
