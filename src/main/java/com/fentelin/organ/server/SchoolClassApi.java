/*
 * Wraps the school and class endpoints around HttpClient's asynchronous request: each method takes
 * a URL and params from a request object or a fixed string, sends them, and hands the outcome to
 * the caller through an anonymous ResultCallback whose handleResult may first read or write
 * SchoolCacheRepo. Class types, age list, advertisements and class-list pages save successful
 * responses as Gson JSON keyed by URL and params, and the first three fall back to stored data on
 * failure, each by its own rule. Detail, join, praise, favorite, hot search and evaluation pages
 * pass results straight through. The two nested PagedSource loaders change their stored request's
 * page and count before each call, so that request object is state shared between loadPage and
 * their other methods.
 */
package com.fentelin.organ.server;

import android.content.Context;
import android.text.TextUtils;

import com.fentelin.base.dao.model.HttpCacheBean;
import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.NetWorkUtils;
import com.fentelin.organ.server.bean.school.ClassEvaluateData;
import com.fentelin.organ.server.bean.school.ClassFilterData;
import com.fentelin.organ.server.bean.school.ClassificationData;
import com.fentelin.organ.server.bean.school.IBaseReq;
import com.fentelin.organ.server.bean.school.ReqAdvertisement;
import com.fentelin.organ.server.bean.school.ReqClassJoin;
import com.fentelin.organ.server.bean.school.ReqClassList;
import com.fentelin.organ.server.bean.school.ReqEvalute;
import com.fentelin.organ.server.bean.school.ReqFavorite;
import com.fentelin.organ.server.bean.school.ReqPraise;
import com.fentelin.organ.server.bean.school.RspAdList;
import com.fentelin.organ.server.bean.school.RspClassDetail;
import com.fentelin.organ.server.bean.school.RspClassJoin;
import com.fentelin.organ.server.bean.school.RspFilterAgeList;
import com.fentelin.organ.server.bean.school.RspListClass;
import com.fentelin.organ.server.bean.school.RspListClassType;
import com.fentelin.organ.server.bean.school.RspListEvaluate;
import com.fentelin.organ.server.bean.school.RspListSearchHot;
import com.fentelin.organ.server.bean.school.event.CreateEvaluteEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SchoolClassApi {

    /**
     * 加载分类列表数据
     */
    public void loadClassTypes(final Context context, IBaseReq req, final ResponseCallback<RspListClassType> callback) {
        // URL and params are captured as finals so the inner callback can reuse the exact same
        // pair as the cache key it reads and writes.
        final String url = req.getReqUrl();
        final String params = req.getReqParams();
        HttpClient.getInstance().request(url, RspListClassType.class, new ResultCallback<RspListClassType>() {

            @Override
            public void onResponse(RspListClassType result, ServerError serverError) {
                handleResult(result, serverError);
            }

            public void handleResult(RspListClassType result, ServerError serverError) {
                // A null result is treated like an error, so an empty body from the server goes
                // down the fallback path.
                if (serverError != null || result == null) {
                    //需要检查网络
                    if (!NetWorkUtils.isNetworkAvailable(context)) {
                        RspListClassType cachedItems = SchoolCacheRepo.getRepository().getCached(url, params, RspListClassType.class);
                        // A cached entry with a null or empty list counts as no cache, so the
                        // original error and result are kept.
                        if (cachedItems != null && cachedItems.getList() != null && !cachedItems.getList().isEmpty()) {
                            // Clearing the error makes the cached copy look like a normal success
                            // to the caller.
                            serverError = null;
                            result = cachedItems;
                        }
                    }
                } else {
                    // Only non-empty lists are saved, so an empty reply never replaces a
                    // previously stored list.
                    if(result != null && result.getList() != null && !result.getList().isEmpty()) {
                        SchoolCacheRepo.getRepository().saveCache(url, params, HttpClient.getInstance().getGson().toJson(result));
                    }
                }

                if (callback != null) {
                    // The caller gets one of three things: the live result, the cached copy with a
                    // null error, or the original failure.
                    callback.onResponse(result, serverError);
                }
            }
        }, params);
    }

    /**
     * A null input gives an empty list rather than null. Otherwise each classification becomes one
     * filter from its name and children, in input order; for example, two classifications yield a
     * list of two filters. The raw cast requires the children to be an ArrayList at runtime, or a
     * ClassCastException is thrown.
     */
    public ArrayList<ClassFilterData> convertFilters(List<ClassificationData> classificationData) {
        ArrayList<ClassFilterData> filters = null;
        if(classificationData == null) {
            filters = new ArrayList<ClassFilterData>();
        } else {
            if (classificationData != null) {
                filters = new ArrayList<ClassFilterData>();
                for (ClassificationData classification : classificationData) {
                    filters.add(new ClassFilterData(classification.getName(), (ArrayList) classification.getChilddata()));
                }
            }
        }
        return filters;
    }

    /**
     *
     * 加载课程数据对象
     */
    public void loadClassDetail(IBaseReq req, final ResultCallback<RspClassDetail> callback) {
        final String classUrl = req.getReqUrl();
        final String params = req.getReqParams();
        HttpClient.getInstance().request(classUrl, RspClassDetail.class, new ResultCallback<RspClassDetail>() {

            @Override
            public void onResponse(RspClassDetail result, ServerError serverError) {
                handleResult(result, serverError);
            }

            public void handleResult(RspClassDetail result, ServerError serverError) {
                if (callback != null) {
                    callback.onResponse(result, serverError);
                }
            }
        }, params);

    }

    /**
     *
     * 加入课程
     */
    public void joinClass(ReqClassJoin joinRequest, final ResultCallback<RspClassJoin> callback) {
        final String classUrl = joinRequest.getReqUrl();
        final String params = joinRequest.getReqParams();
        // The join result goes straight to the caller, so a failed join is seen only as the
        // ServerError.
        HttpClient.getInstance().request(classUrl, RspClassJoin.class, new ResultCallback<RspClassJoin>() {

            @Override
            public void onResponse(RspClassJoin result, ServerError serverError) {
                handleResult(result, serverError);
            }

            public void handleResult(RspClassJoin result, ServerError serverError) {
                if (callback != null) {
                    callback.onResponse(result, serverError);
                }
            }
        }, params);
    }

    /**
     *
     * 点赞
     */
    public void praise(ReqPraise reqParam, final ResultCallback<JSONObject> callback) {
        final String classUrl = reqParam.getReqUrl();
        final String params = reqParam.getReqParams();
        HttpClient.getInstance().request(classUrl, JSONObject.class, new ResultCallback<JSONObject>() {

            @Override
            public void onResponse(JSONObject result, ServerError serverError) {
                handleResult(result, serverError);
            }

            public void handleResult(JSONObject result, ServerError serverError) {
                if (callback != null) {
                    callback.onResponse(result, serverError);
                }
            }
        }, params);
    }

    /**
     *
     * 收藏
     */
    public void favorite(ReqFavorite reqParam, final ResultCallback<JSONObject> callback) {
        final String classUrl = reqParam.getReqUrl();
        final String params = reqParam.getReqParams();
        // Works the same way as praise, differing only in the request object that supplies the URL
        // and params.
        HttpClient.getInstance().request(classUrl, JSONObject.class, new ResultCallback<JSONObject>() {

            @Override
            public void onResponse(JSONObject result, ServerError serverError) {
                handleResult(result, serverError);
            }

            public void handleResult(JSONObject result, ServerError serverError) {
                if (callback != null) {
                    callback.onResponse(result, serverError);
                }
            }
        }, params);
    }

    /**
     *
     * 加载搜索首页热搜列表数据对象
     */
    public void loadHotSearch(final ResultCallback<RspListSearchHot> callback) {
        // Fixed endpoint with empty params. Nothing is cached, so an offline failure reaches the
        // caller as-is.
        final String classUrl = "classroom.php?mod=hotsearch&cmdcode=107";
        final String params = "";
        HttpClient.getInstance().request(classUrl, RspListSearchHot.class, new ResultCallback<RspListSearchHot>() {

            @Override
            public void onResponse(RspListSearchHot result, ServerError serverError) {
                handleResult(result, serverError);
            }

            public void handleResult(RspListSearchHot result, ServerError serverError) {
                if (callback != null) {
                    callback.onResponse(result, serverError);
                }
            }
        }, params);
    }

    /**
     *
     * 加载筛选年龄列表数据对象，
     */
    public void loadAgeList(final Context context, final ResultCallback<RspFilterAgeList> callback) {
        final String classUrl = "classroom.php?mod=agelist&cmdcode=110";
        final String params = "";
        HttpClient.getInstance().request(classUrl, RspFilterAgeList.class, new ResultCallback<RspFilterAgeList>() {

            @Override
            public void onResponse(RspFilterAgeList result, ServerError serverError) {
                handleResult(result, serverError);
            }

            public void handleResult(RspFilterAgeList result, ServerError serverError) {
                // Only a successful, non-empty list is saved, and it is keyed by URL with null
                // params, so exactly one age list is stored for this endpoint.
                if (serverError == null && result != null) {
                    if(result != null && result.getList() != null && !result.getList().isEmpty()) {
                        SchoolCacheRepo.getRepository().saveCache(classUrl, null, HttpClient.getInstance().getGson().toJson(result));
                    }
                } else {
                    // When tryLoadFromCache returns true, this method returns without calling the
                    // callback, so any reply on that path has to come from tryLoadFromCache, which
                    // is handed the callback. When it returns false, the original error falls
                    // through to the call below.
                    if (SchoolCacheRepo.getRepository().tryLoadFromCache(context, classUrl, null, RspFilterAgeList.class, callback)) {
                        return;
                    }
                }
                if (callback != null) {
                    callback.onResponse(result, serverError);
                }
            }
        }, params);
    }

    /**
     *
     * 加载广告列表数据对象
     */
    public void loadAdvertisements(final ReqAdvertisement req, final ResultCallback<RspAdList> callback) {
        final String classUrl = req.getReqUrl();
        final String params = req.getReqParams();
        HttpClient.getInstance().request(classUrl, RspAdList.class, new ResultCallback<RspAdList>() {

            @Override
            public void onResponse(RspAdList result, ServerError serverError) {
                handleResult(result, serverError);
            }

            public void handleResult(RspAdList result, ServerError serverError) {
                // Any response without an error is saved, whatever its content.
                if (serverError == null) {
                    SchoolCacheRepo.getRepository().saveCache(classUrl, params, HttpClient.getInstance().getGson().toJson(result));
                } else {
                    // On an error the stored copy is read whatever the network state, unlike
                    // loadClassTypes, which looks only when offline.
                    HttpCacheBean bean = SchoolCacheRepo.getRepository().findCache(classUrl, params);
                    if (bean != null) {
                        String data = bean.getData();
                        // Only non-empty stored JSON replaces the result and clears the error;
                        // otherwise the failure is passed on.
                        if (data != null && !TextUtils.isEmpty(data)) {
                            result = HttpClient.getInstance().getGson().fromJson(data, RspAdList.class);
                            serverError = null;
                        }
                    }
                }

                if (callback != null) {
                    callback.onResponse(result, serverError);
                }
            }
        }, params);
    }

    /**
     *
     * 课程评论分页加载类
     */
    public static class EvaluatePageLoader implements PagedSource {

        /**
         * The one request object is mutated by loadPage and loadEvaluateData, so each call sees
         * whatever page, count and content the previous call left behind.
         */
        private ReqEvalute request;

        public EvaluatePageLoader(ReqEvalute request) {
            this.request = request;
        }

        @Override
        public void loadPage(int pageIndex, int pageSize, final ResponseCallback callback) {
            String classUrl = request.getReqUrl();
            // Page and count are set before the params are read, so the params string sent
            // reflects the page being asked for.
            request.setPage(pageIndex);
            request.setGetcount(pageSize);
            String param = request.getReqParams();
            HttpClient.getInstance().request(classUrl, RspListEvaluate.class, new ResultCallback<RspListEvaluate>() {

                @Override
                public void onResponse(RspListEvaluate result, ServerError serverError) {
                    handleResult(result, serverError);
                }

                public void handleResult(RspListEvaluate result, ServerError serverError) {
                    if (callback != null) {
                        callback.onResponse(result, serverError);
                    }
                }
            }, param);
        }

        /**
         * Evaluations are never cached, so getData always yields null for this loader and the
         * pager has no stored first page to show.
         */
        public RspListEvaluate getCachedEvaluates() {
            // 不缓存
            return null;
        }

        /**
         * Uses the request as last set by loadPage, including its page and count, and sends its
         * content once: the content is cleared when the params are read, so the next loadPage
         * lists the evaluations instead of posting it again.
         */
        public void loadEvaluateData(final ResultCallback<ClassEvaluateData> callback) {
            // The params are read before the content is cleared, so the content is sent in this
            // request but not in any later one.
            String classUrl = request.getReqUrl();
            String param = request.getReqParams();
            request.setContent(null);
            HttpClient.getInstance().request(classUrl, JSONObject.class, new ResultCallback<JSONObject>() {

                @Override
                public void onResponse(JSONObject result, ServerError serverError) {
                    handleResult(result, serverError);
                }

                // On success the response's "comment" field is parsed; any exception here,
                // including a null result or a missing key, ends with a null result and a parse
                // error.
                public void handleResult(JSONObject result, ServerError serverError) {
                    if(serverError == null) {
                        try {
                            String commentStr = result.getString("comment");
                            ClassEvaluateData classEvaluates = HttpClient.getInstance().getGson().fromJson(commentStr, ClassEvaluateData.class);

                            // The event is posted before the callback runs, so EventBus
                            // subscribers learn of the new evaluation even if the callback is
                            // null.
                            EventBus.getDefault().post(new CreateEvaluteEvent(classEvaluates));

                            if(callback != null) {
                                // An exception thrown by the callback itself is also caught below,
                                // so in that case the callback is called a second time, with a
                                // null result and the parse error.
                                callback.onResponse(classEvaluates, serverError);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if(callback != null) {
                                // The original response is dropped here; callers only see the
                                // CODE_PARSE error with its fixed message.
                                callback.onResponse(null, new ServerError(HttpClient.CODE_PARSE, "数据解析失败"));
                            }
                        }

                    } else {
                        if(callback != null) {
                            callback.onResponse(null, serverError);
                        }
                    }
                }
            }, param);
        }

        @Override
        public Object getData() {
            return getCachedEvaluates();
        }
    }

    /**
     *
     * 课程列表分页加载类
     */
    public static class ClassListPageLoader implements PagedSource {

        private ReqClassList request;

        public ClassListPageLoader(ReqClassList request) {
            this.request = request;
        }

        @Override
        public void loadPage(int pageIndex, int pageSize, final ResponseCallback callback) {
            // With no request, the method returns without calling the callback, so the caller gets
            // no reply at all.
            if(request == null) {
                return;
            }
            // Count and page are set before the URL and params are read, so the cache key below
            // matches the exact page requested.
            request.setGetcount(pageSize);
            request.setPage(pageIndex);

            final String classUrl = request.getReqUrl();
            final String param = request.getReqParams();
            HttpClient.getInstance().request(classUrl, RspListClass.class, new ResultCallback<RspListClass>() {

                @Override
                public void onResponse(RspListClass result, ServerError serverError) {
                    handleResult(result, serverError);
                }

                public void handleResult(RspListClass result, ServerError serverError) {
                    // Only a successful, non-empty page is saved, so an empty last page never
                    // overwrites stored data.
                    if(serverError == null && result != null && result.getList() != null && !result.getList().isEmpty()) {
                        SchoolCacheRepo.getRepository().saveCache(classUrl, param, HttpClient.getInstance().getGson().toJson(result));
                    }
                    if (callback != null) {
                        callback.onResponse(result, serverError);
                    }
                }
            }, param);
        }

        /**
         * The cache key is built from the request's current state, so this returns the entry for
         * whichever page and count were last set. Unlike loadPage, there is no null check on
         * request here.
         */
        public RspListClass getCachedData() {
            return SchoolCacheRepo.getRepository().getCached(request.getReqUrl(), request.getReqParams(), RspListClass.class);
        }

        /**
         * Returns stored data rather than starting a request, letting the pager show the last
         * saved page before loadPage finishes.
         */
        @Override
        public Object getData() {
            return getCachedData();
        }

    }


}
