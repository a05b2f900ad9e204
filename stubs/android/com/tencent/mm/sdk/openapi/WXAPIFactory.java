// Stand-in for the WeChat SDK's WXAPIFactory: only what this app calls, plus test hooks.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * WeChat is not installed unless a test says otherwise. When it is, an auth request is answered by
 * starting the app's WXEntryActivity (package name + ".wxapi.WXEntryActivity") with an intent that
 * handleIntent turns back into a SendAuth.Resp, as WeChat would; other requests just succeed.
 */
public final class WXAPIFactory {

    private static final String KEY_COMMAND = "standin_wx_command";
    private static final String COMMAND_AUTH = "auth_resp";
    private static final String KEY_ERR_CODE = "standin_wx_err_code";
    private static final String KEY_TRANSACTION = "standin_wx_transaction";
    private static final String KEY_CODE = "standin_wx_code";
    private static final String KEY_STATE = "standin_wx_state";
    private static final String KEY_OPEN_ID = "standin_wx_open_id";
    private static final String KEY_NICKNAME = "standin_wx_nickname";
    private static final String KEY_AVATAR = "standin_wx_avatar";
    private static final String KEY_ACCESS_TOKEN = "standin_wx_access_token";

    private static boolean installed;
    private static String authCode;
    private static String authOpenId;
    private static String authNickname;
    private static String authAvatar;
    private static String authAccessToken;
    private static BaseReq lastRequest;

    private WXAPIFactory() {
    }

    /**
     * The appId and checkSignature arguments are ignored, and every instance reads the same static
     * state set by the test hooks. The real SDK ties its API object to the app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext());
    }

    /** Test hook: whether WeChat counts as installed. Without an auth answer, an auth request is cancelled. */
    public static synchronized void setInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    /** Test hook: WeChat is installed and approves logins with this code, for an account made up from it. */
    public static synchronized void setAuthAnswer(String code) {
        setAuthAnswer(code, "wx-openid-" + code, "微信用户", "", "wx-token-" + code);
    }

    /** Test hook: WeChat is installed and approves logins with this code, for this account. */
    public static synchronized void setAuthAnswer(String code, String openId, String nickname,
            String avatar, String accessToken) {
        installed = true;
        authCode = code;
        authOpenId = openId;
        authNickname = nickname;
        authAvatar = avatar;
        authAccessToken = accessToken;
    }

    /** Test hook: the last request that WeChat accepted (sendReq returned true), or null. */
    public static synchronized BaseReq lastRequest() {
        return lastRequest;
    }

    /** Test hook: back to "not installed", no answers, no last request. */
    public static synchronized void reset() {
        installed = false;
        authCode = null;
        authOpenId = null;
        authNickname = null;
        authAvatar = null;
        authAccessToken = null;
        lastRequest = null;
    }

    private static final class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        /**
         * Unlike the real SDK, nothing is registered with WeChat here; the result is only the
         * installed flag.
         */
        @Override
        public boolean registerApp(String appId) {
            synchronized (WXAPIFactory.class) {
                return installed;
            }
        }

        @Override
        public boolean isWXAppInstalled() {
            synchronized (WXAPIFactory.class) {
                return installed;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            final Intent answer;
            synchronized (WXAPIFactory.class) {
                if (!installed || req == null) {
                    return false;
                }
                lastRequest = req;
                // Only an auth request gets an answer. A share request is kept in lastRequest, but
                // no SendMessageToWX response ever reaches WXEntryActivity, though WeChat itself
                // sends one back after a share.
                answer = req instanceof SendAuth.Req ? authAnswer((SendAuth.Req) req) : null;
            }
            if (answer != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(answer);
                    }
                });
            }
            return true;
        }

        private Intent authAnswer(SendAuth.Req req) {
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(KEY_COMMAND, COMMAND_AUTH);
            intent.putExtra(KEY_TRANSACTION, req.transaction);
            intent.putExtra(KEY_STATE, req.state);
            if (authCode == null) {
                intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(KEY_CODE, authCode);
                intent.putExtra(KEY_OPEN_ID, authOpenId);
                intent.putExtra(KEY_NICKNAME, authNickname);
                intent.putExtra(KEY_AVATAR, authAvatar);
                intent.putExtra(KEY_ACCESS_TOKEN, authAccessToken);
            }
            return intent;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only intents built by authAnswer are recognised, not WeChat's own extras, so any
            // other intent gives false and no callback.
            if (intent == null || handler == null
                    || !COMMAND_AUTH.equals(intent.getStringExtra(KEY_COMMAND))) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
            resp.state = intent.getStringExtra(KEY_STATE);
            resp.code = intent.getStringExtra(KEY_CODE);
            resp.openId = intent.getStringExtra(KEY_OPEN_ID);
            resp.nickname = intent.getStringExtra(KEY_NICKNAME);
            resp.avatar = intent.getStringExtra(KEY_AVATAR);
            resp.accessToken = intent.getStringExtra(KEY_ACCESS_TOKEN);
            handler.onResp(resp);
            return true;
        }
    }
}
