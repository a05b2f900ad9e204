/*
 * Wraps four discovery-module server calls. Each method serializes its parameter object to JSON
 * with the HttpClient's Gson, posts it to a fixed or chosen URL, and forwards the parsed response
 * and any ServerError unchanged to the caller's callback through an anonymous ResultCallback whose
 * handle method only relays. Two methods choose their endpoint from a typeName string, so one
 * parameter type can reach different modules. No method checks its arguments or the callback for
 * null.
 */
package com.fentelin.organ.server;

import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.organ.server.bean.discovery.ActionParam;
import com.fentelin.organ.server.bean.discovery.LocatoinParam;
import com.fentelin.organ.server.bean.discovery.NumData;
import com.fentelin.organ.server.bean.discovery.RspAction;
import com.fentelin.organ.server.bean.discovery.RspDiscoverNumType;
import com.fentelin.organ.server.bean.discovery.RspShopListType;
import com.fentelin.organ.server.bean.discovery.ShareParam;

public class DiscoverApi {
    /**
     * 获取发现模块未读消息总数
     * @param param 请求参数
     * @param callback 请求回调
     */
    public static void fetchDiscoverNum(NumData param,final ResponseCallback<RspDiscoverNumType> callback) {
        HttpClient client = HttpClient.getInstance();
        // The NumData object is serialized whole by Gson, so each of its non-null fields becomes a
        // body property.
        client.post("discover.php?mod=noread_num&cmdcode=12",
                RspDiscoverNumType.class, new ResultCallback<RspDiscoverNumType>() {
            @Override
            public void onResponse(RspDiscoverNumType result, ServerError error) {
                handle(result, error);
            }

            public void handle(RspDiscoverNumType result,ServerError error) {
                // callback is dereferenced here without a check, so it must be non-null.
                callback.onResponse(result, error);
            }

        },HttpClient.getInstance().getGson().toJson(param));
    }

    /**
     * 获取营业网点列表
     */
    public static void fetchShopList(LocatoinParam param,String typeName,final ResponseCallback<RspShopListType> callback) {
        HttpClient client = HttpClient.getInstance();
        String url;
        // Only the exact string "门店" selects the shop list; any other non-null typeName goes to
        // the testschool endpoint, and a null typeName throws NullPointerException at equals.
        if (typeName.equals("门店")) {
            url = "discover.php?mod=shop_list&cmdcode=13";
        } else {
            url = "discover.php?mod=testschool&cmdcode=19";
        }
        client.post(url, RspShopListType.class,
                new ResultCallback<RspShopListType>() {
                    @Override
                    public void onResponse(RspShopListType result, ServerError error) {
                        handle(result, error);
                    }

                    public void handle(RspShopListType result, ServerError error) {
                        callback.onResponse(result, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(param));
    }

    /**
     * 获取活动
     */
    public static void fetchActions(ActionParam param,String typeName,final ResponseCallback<RspAction> callback) {
        HttpClient client = HttpClient.getInstance();
        String url;
        // "活动" selects the action endpoint and every other non-null typeName the message endpoint;
        // both responses are parsed as RspAction.
        if (typeName.equals("活动")) {
            url = "discover.php?mod=action&cmdcode=14";
        } else {
            url = "discover.php?mod=message&cmdcode=18";
        }
        client.post(url, RspAction.class,
                new ResultCallback<RspAction>() {
                    @Override
                    public void onResponse(RspAction result, ServerError error) {
                        handle(result, error);
                    }

                    public void handle(RspAction result, ServerError error) {
                        callback.onResponse(result, error);
                    }
                }, HttpClient.getInstance().getGson().toJson(param));
    }
    //分享计数
    public static void shareCount(ShareParam param, final ResponseCallback<ObjectCode> callback) {
        HttpClient client = HttpClient.getInstance();
        // Share counting replies with a plain ObjectCode rather than a module-specific response
        // type.
        client.post("discover.php?mod=sharecount&cmdcode=122"
                , ObjectCode.class, new ResultCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode result, ServerError error) {
                handle(result,error);
            }
            public void handle(ObjectCode result,ServerError error) {
                callback.onResponse(result, error);
            }
        },HttpClient.getInstance().getGson().toJson(param));
    }
}
