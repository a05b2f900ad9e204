/*
 * Adapts the Qiniu upload completion callback to a two-way Callback: complete checks
 * ResponseInfo.isOK, then forwards either the key, info and JSON response, or the status code with
 * info.
 */
package com.fentelin.base.server;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

/**
 * 七牛上传完成后把结果交给 Callback：成功走 onSuccess，否则带状态码走 onFailure。
 */
public class UploadHandler implements UpCompletionHandler {
    private final Callback callback;

    public UploadHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        if (info.isOK()) {
            callback.onSuccess(key, info, response);
        } else {
            callback.onFailure(info.statusCode, info);
        }
    }

    public interface Callback {
        void onFailure(int code, ResponseInfo info);

        void onSuccess(String key, ResponseInfo info, JSONObject response);
    }
}
