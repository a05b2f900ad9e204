/*
 * Requests the home advertisement for a given position: a JSON body with one advPosition property
 * is posted through the shared HttpClient to AD_URL, and the parsed RspHomeAdvertisement and any
 * ServerError go straight to the caller's callback.
 */
package com.fentelin.organ.server;

import com.google.gson.JsonObject;
import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.organ.server.bean.operation.RspHomeAdvertisement;

public class AdApi {
    public static final String AD_URL = "user.php?mod=ad&cmdcode=15";

    // 获取首页广告
    public static void fetchAdvertisement(int advPosition,
                                          final ResponseCallback<RspHomeAdvertisement> callback) {
        // For advPosition 2 the posted body is {"advPosition":2}.
        JsonObject param = new JsonObject();
        param.addProperty("advPosition", advPosition);
        HttpClient client = HttpClient.getInstance();
        client.post(AD_URL,
                RspHomeAdvertisement.class,
                new ResultCallback<RspHomeAdvertisement>() {
                    @Override
                    public void onResponse(RspHomeAdvertisement result, ServerError error) {
                        handle(result, error);
                    }

                    public void handle(RspHomeAdvertisement result, ServerError error) {
                        // The callback is called here without a null check, so callers must pass
                        // one.
                        callback.onResponse(result, error);
                    }
                }, param.toString());
    }

}
