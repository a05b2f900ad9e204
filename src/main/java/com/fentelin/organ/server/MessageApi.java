/*
 * Fetches the message list and keeps an offline copy: each successful response is saved as JSON
 * under the request's URL and params, and when a request fails while the network is unavailable,
 * the saved copy replaces the result.
 */
package com.fentelin.organ.server;

import android.content.Context;

import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.util.NetWorkUtils;
import com.fentelin.organ.server.bean.message.ReqMsg;
import com.fentelin.organ.server.bean.message.RspMsgList;

/**
 * 消息相关的api
 *
 */
public class MessageApi {

    /**
     * 获取消息列表，无网络时从缓存读取
     */
    public static void fetchMessages(final Context context, ReqMsg param, final ResultCallback<RspMsgList> callback) {
        // A null param sends nothing and never calls back.
        if (param != null) {
            final String url = param.getReqUrl();
            final String params = param.getReqParams();
            HttpClient client = HttpClient.getInstance();
            client.post(url, RspMsgList.class, new ResultCallback<RspMsgList>
            () {
                @Override
                public void onResponse(RspMsgList result,
                                       ServerError error) {
                    handle(result, error);
                }

                public void handle(RspMsgList result, ServerError error) {
                    if(error == null){
                        HttpCacheHelper.getInstance().saveCache(url, params, HttpClient.getInstance().getGson().toJson(result));
                    } else if(!NetWorkUtils.isNetworkAvailable(context)){
                        result = HttpCacheHelper.getInstance().getCached(url, params, RspMsgList.class);
                        error = null;
                    }
                    if (callback != null) {
                        callback.onResponse(result, error);
                    }
                }
            }, params);
        }
    }

}
