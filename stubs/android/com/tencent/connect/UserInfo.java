// Stand-in for the QQ SDK's UserInfo: only what this app calls.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/** Answers the profile set by Tencent.setUserInfoAnswer to a valid session, else an error. */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        // Unlike the SDK, no server request is made here; the answer comes from
        // Tencent.userInfoAnswer.
        final JSONObject answer = token != null && token.isSessionValid() ? Tencent.userInfoAnswer() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (answer != null) {
                    listener.onComplete(answer);
                } else {
                    listener.onError(new UiError(-1, "无法取得QQ用户信息", "no QQ server"));
                }
            }
        });
    }
}
