// Stand-in for the QQ SDK's Tencent: only what this app calls, plus test hooks.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ is not installed unless a test says otherwise, so every call answers onError. With a login
 * answer set, login() answers onComplete with {ret, openid, access_token, expires_in} straight to
 * its listener on the main thread (there is no QQ activity to come back through onActivityResult).
 * All answers are posted to the main looper.
 */
public class Tencent {

    private static final String KEY_RESPONSE = "standin_qq_response";
    private static final long EXPIRES_IN_SECONDS = 7776000L;

    private static boolean installed;
    private static String loginOpenId;
    private static String loginAccessToken;
    private static String userNickname;
    private static String userFigureUrl;
    private static Bundle lastShare;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /**
     * The context is ignored here, unlike the real SDK. Each call makes a new instance, and all of
     * them read the same static test state.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The activity and scope are ignored, and no QQ or web login screen opens. onCancel is never
     * called here, though a real login can end in it.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = loginAnswer();
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (answer != null) {
                    listener.onComplete(answer);
                } else {
                    listener.onError(notInstalled());
                }
            }
        });
    }

    /** Passes on an answer that a result intent carries; QQ never sends one here, so this is false. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        if (listener == null || data == null || data.getStringExtra(KEY_RESPONSE) == null) {
            return false;
        }
        try {
            listener.onComplete(new JSONObject(data.getStringExtra(KEY_RESPONSE)));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, "QQ返回的数据无法解析", e.getMessage()));
        }
        return true;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    /**
     * The activity is ignored and no QQ share screen opens. The listener gets either {ret: 0} or
     * the not-installed error, and never onCancel.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final boolean ok;
        synchronized (Tencent.class) {
            ok = installed;
            if (ok) {
                lastShare = params == null ? new Bundle() : new Bundle(params);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (ok) {
                    JSONObject answer = new JSONObject();
                    try {
                        answer.put("ret", 0);
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    listener.onComplete(answer);
                } else {
                    listener.onError(notInstalled());
                }
            }
        });
    }

    /** Test hook: whether QQ counts as installed (shares succeed); logins still need setLoginAnswer. */
    public static synchronized void setInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /** Test hook: QQ is installed and login() answers this account. */
    public static synchronized void setLoginAnswer(String openId, String accessToken) {
        installed = true;
        loginOpenId = openId;
        loginAccessToken = accessToken;
    }

    /** Test hook: UserInfo.getUserInfo answers this profile to a valid session. */
    public static synchronized void setUserInfoAnswer(String nickname, String figureUrl) {
        userNickname = nickname;
        userFigureUrl = figureUrl;
    }

    /** Test hook: the parameters of the last share QQ accepted, or null. */
    public static synchronized Bundle lastShare() {
        return lastShare;
    }

    /** Test hook: back to "not installed" with no answers and no last share. */
    public static synchronized void reset() {
        installed = false;
        loginOpenId = null;
        loginAccessToken = null;
        userNickname = null;
        userFigureUrl = null;
        lastShare = null;
    }

    /** The profile set by setUserInfoAnswer as {ret: 0, nickname, figureurl_qq_2}, or null; read by UserInfo. */
    public static synchronized JSONObject userInfoAnswer() {
        if (userNickname == null && userFigureUrl == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("nickname", userNickname == null ? "" : userNickname);
            json.put("figureurl_qq_2", userFigureUrl == null ? "" : userFigureUrl);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized JSONObject loginAnswer() {
        if (loginOpenId == null && loginAccessToken == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ret", 0);
            json.put("openid", loginOpenId == null ? "" : loginOpenId);
            json.put("access_token", loginAccessToken == null ? "" : loginAccessToken);
            json.put("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static UiError notInstalled() {
        return new UiError(-1, "QQ未安装", "QQ is not installed");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
