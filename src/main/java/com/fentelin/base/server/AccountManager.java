/*
 * Keeps the signed-in account in static state and sends the account requests through
 * HttpClient.postJson: login, binding, registration, SMS codes and password reset. The last login
 * reply and the credentials (Authority) are cached in static fields and persisted in Preference as
 * JSON, using HttpClient's Gson. Every login path goes through doLogin, which picks an endpoint
 * and handles the reply. On success it saves the reply and credentials, starts analytics and
 * TaskManager under the member uid, fetches the ec page, and then notifies the SessionListener and
 * the caller. The flags sessionValid and needRelogin are reset by each login reply and by logout,
 * and needsLogin reads them. Many getters read the cache without loading it, so they return
 * defaults until getLoginResponse or saveLoginResponse has filled it.
 */
package com.fentelin.base.server;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.fentelin.base.XltApplication;
import com.fentelin.base.okhttp.HttpClient;
import com.fentelin.base.okhttp.callback.StringCallback;
import com.fentelin.base.server.bean.AppData;
import com.fentelin.base.server.bean.Authority;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.ReqLogin;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.server.bean.UserInfo;
import com.fentelin.base.server.task.TaskManager;
import com.fentelin.base.util.Preference;
import com.fentelin.base.util.XLTToast;

import java.util.Iterator;

import okhttp3.Call;

public class AccountManager {
    public static final int INVALID_ID = -1;
    public static final int DEFAULT_ID = 0;
    public static final int FIRST_ID = 1;
    /**
     * Authority.authtype values treated as WeChat (1) and QQ (2) by doLogin and cancelBind;
     * authtype 0 is password login.
     */
    private static final int PLATFORM_WECHAT = 1;
    private static final int PLATFORM_QQ = 2;
    /**
     * A single listener slot: setListener replaces any earlier one, and every call site checks for
     * null, so null turns notifications off.
     */
    private static SessionListener listener;
    /**
     * Cached login reply; null means not loaded yet. Several getters below read this field
     * directly and fall back to defaults while it is null.
     */
    public static RspLogin loginResponse = null;
    /**
     * Cached credentials; getAuthority fills this lazily and substitutes Authority.EMPTY when
     * nothing is stored.
     */
    private static Authority authority = null;
    public static String appId = "1001";
    public static String wxAppId = "YOUR_WECHAT_APP_ID";
    public static String wxAppSecret = "YOUR_WECHAT_APP_SECRET";
    public static String qqAppId = "YOUR_QQ_APP_ID";
    public static String qqAppKey = "YOUR_QQ_APP_KEY";
    public static String ecAppId = "560";
    // session状态，true: session有效,false: session异常.
    public static boolean sessionValid = true;
    // 是否需要重现登录 true: 需要重现登录,false: 不需要重现登录
    public static boolean needRelogin = false;
    public static boolean pendingSync = false;

    /**
     * Restores state at startup: getLoginResponse fills the cache before getUserInfo2 reads it, so
     * analytics and TaskManager get the stored uid, or UserInfo.EMPTY's uid when nothing is
     * stored.
     */
    public static void refreshSession() {
        getLoginResponse();
        getAuthority();
        // needRelogin follows only the stored credentials here; a missing login reply does not set
        // it.
        needRelogin = !getAuthority().isLegal();
        AnalyticsHelper.activate(XltApplication.getContext(), AccountManager.getUserInfo2().uid);
        TaskManager.start(AccountManager.getUserInfo2().uid);
    }

    public static boolean isSessionValid() {
        return sessionValid;
    }

    /**
     * True if relogin was flagged, the cached uid is zero or negative, or the credentials are not
     * legal. The uid test reads the cache without loading it, so before getLoginResponse runs it
     * sees UserInfo.EMPTY.
     */
    public static boolean needsLogin() {
        return needRelogin || AccountManager.getUserInfo2().uid <= 0
                || !AccountManager.getAuthority().isLegal();
    }

    /**
     * True only for third-party credentials (authtype not 0) whose login reply, loaded from
     * storage if needed, reports isbind 0; a null reply gives false.
     */
    public static boolean needsBinding() {
        return AccountManager.getAuthority().authtype != 0
                && AccountManager.getLoginResponse() != null && AccountManager
                .getLoginResponse().getUserInfo().isbind == 0;
    }

    public static void setNeedRelogin(boolean value) {
        AccountManager.needRelogin = value;
    }

    /**
     * With true, the stored reply and the HttpClient session are wiped and relogin is flagged.
     * With false, both are kept and needRelogin is cleared. The stored Authority is untouched
     * either way, and the listener always gets onLogout.
     */
    public static void logout(boolean clearLastSession) {
        sessionValid = true;
        AccountManager.needRelogin = clearLastSession;
        if (clearLastSession) {
            clearLoginResponse();
            HttpClient.getInstance().clearSession();
        }
        if (listener != null) {
            listener.onLogout();
        }
    }

    public static void setListener(SessionListener sl) {
        listener = sl;
    }

    // region 登录/登出

    public static void loginByPassword(String userName, String password,
            ResponseCallback<RspLogin> cb) {
        // Each login entry point only builds or reuses an Authority and hands it to doLogin. None
        // of them sets logoutOnFatal except loginWithCurrent, and only bindMobile sets forBinding.
        Authority auth = new Authority(userName, password);
        doLogin(false, false, auth, cb);
    }

    public static void loginByThirdParty(int from, String openId, String nickname, String avartar,
            String token, ResponseCallback<RspLogin> cb) {
        Authority auth = new Authority(from, openId, nickname, avartar, token);
        doLogin(false, false, auth, cb);
    }

    /**
     * Replays the stored credentials. With nothing stored this is Authority.EMPTY, sent as is.
     * logoutOnFatal lets a fatal code log out instead of falling back to the old reply.
     */
    public static void loginWithCurrent(boolean logoutOnFatal, ResponseCallback<RspLogin> cb) {
        Authority auth = getAuthority();
        doLogin(logoutOnFatal, false, auth, cb);
    }

    /**
     * Sets mobile and code on the cached Authority object itself, so they stay on it whatever the
     * outcome. doLogin then posts to bind, because the mobile is non-empty.
     */
    public static void bindMobile(String mobile, String vcode, ResponseCallback<RspLogin> cb) {
        Authority auth = getAuthority();
        auth.mobile = mobile;
        auth.yzcode = vcode;
        doLogin(false, true, auth, cb);
    }

    /**
     * On success it clears the local wxbind or qqbind flag for the platform and persists the
     * reply; any other platform value only sends the request. It reads the cached loginResponse
     * directly, so that must already be loaded. The caller gets the reply's toString, or "" when
     * the reply is null.
     */
    public static void cancelBind(final int platform, final ResponseCallback<String> cb) {
        JsonObject req = new JsonObject();
        req.addProperty("authtype", platform);
        HttpClient.getInstance().postJson("user.php?mod=cancelbind&cmdcode=17",
                Object.class,
                new ResultCallback<Object>() {
                    @Override
                    public void onResponse(Object rsp, ServerError error) {
                        if (error == null) {
                            if (platform == PLATFORM_WECHAT) {
                                loginResponse.getUserInfo().wxbind = 0;
                            } else if (platform == PLATFORM_QQ) {
                                loginResponse.getUserInfo().qqbind = 0;
                            }
                            // Saving rebuilds loginResponse from the written JSON, so the field
                            // now points at a new object carrying the cleared flag.
                            saveLoginResponse(loginResponse);
                        }
                        if (cb != null) {
                            if (rsp == null) {
                                cb.onResponse("", error);
                            } else {
                                cb.onResponse(rsp.toString(), error);
                            }
                        }
                    }
                }, req.toString());
    }

    /**
     * Only relays the server result; unlike the bind calls it leaves the cached reply and flags
     * unchanged.
     */
    public static void changeBindMobile(String mobile, String vcode,
            final ResponseCallback<ObjectCode> cb) {
        JsonObject req = new JsonObject();
        req.addProperty("mobile", mobile);
        req.addProperty("yzm", vcode);
        HttpClient.getInstance().postJson("user.php?mod=modbind&cmdcode=16",
                ObjectCode.class,
                new ResultCallback<ObjectCode>() {

                    @Override
                    public void onResponse(ObjectCode rsp, ServerError error) {
                        if (cb != null) {
                            cb.onResponse(rsp, error);
                        }
                    }
                }, req.toString());
    }

    /**
     * The raw wxcode string is the request body, not a JSON object. On success wxbind is set to 1
     * in the cached reply, which must already be loaded, and the reply is persisted.
     */
    public static void bindWechat(String wxcode, final ResponseCallback<String> cb) {
        HttpClient.getInstance().postJson("user.php?mod=bind&cmdcode=10",
                Object.class,
                new ResultCallback<Object>() {
                    @Override
                    public void onResponse(Object rsp, ServerError error) {
                        if (error == null) {
                            loginResponse.getUserInfo().wxbind = 1;
                            saveLoginResponse(loginResponse);
                        }
                        if (cb != null) {
                            if (rsp == null) {
                                cb.onResponse("", error);
                            } else {
                                cb.onResponse(rsp.toString(), error);
                            }
                        }
                    }
                }, wxcode);
    }

    /**
     * Same endpoint and flow as bindWechat with qqopenId as the body; only the local flag differs
     * (qqbind).
     */
    public static void bindQq(String qqopenId, final ResponseCallback<String> cb) {
        HttpClient.getInstance().postJson("user.php?mod=bind&cmdcode=10",
                Object.class,
                new ResultCallback<Object>() {
                    @Override
                    public void onResponse(Object rsp, ServerError error) {
                        if (error == null) {
                            loginResponse.getUserInfo().qqbind = 1;
                            saveLoginResponse(loginResponse);
                        }
                        if (cb != null) {
                            if (rsp == null) {
                                cb.onResponse("", error);
                            } else {
                                cb.onResponse(rsp.toString(), error);
                            }
                        }
                    }
                }, qqopenId);
    }

    /**
     * Picks the endpoint from authtype and forBinding. Password login is used for authtype 0,
     * third-party login for QQ or WeChat when not binding, and bind or createuser when binding.
     * Any other combination returns without a request, and cb is never called.
     */
    private static void doLogin(final boolean logoutOnFatal, boolean forBinding,
            final Authority auth, final ResponseCallback<RspLogin> cb) {
        String cmdUrl = null;
        ReqLogin req = null;
        // authtype 0 is checked first regardless of forBinding, so bindMobile with password
        // credentials performs a plain password login.
        if (auth.authtype == 0) {
            req = new ReqLogin(auth.username, auth.passwordEn);
            cmdUrl = "user.php?mod=login&cmdcode=3";
        } else if (!forBinding
                && (auth.authtype == PLATFORM_QQ || auth.authtype == PLATFORM_WECHAT)) {
            req = new ReqLogin(auth.authtype, auth.openid, auth.nickname, auth.avartarurl,
                    auth.access_token);
            cmdUrl = "user.php?mod=login3&cmdcode=8";
        } else if (forBinding) {
            req = new ReqLogin(auth.authtype, auth.openid, auth.nickname, auth.avartarurl,
                    auth.access_token);
            // A non-empty mobile, as bindMobile sets, selects bind; without one the third-party
            // identity goes to createuser.
            if (!TextUtils.isEmpty(auth.mobile)) {
                req.mobile = auth.mobile;
                req.yzcode = auth.yzcode;
                cmdUrl = "user.php?mod=bind&cmdcode=10";
            } else {
                cmdUrl = "user.php?mod=createuser&cmdcode=9";
            }
        } else {
            return;
        }
        HttpClient.getInstance().postJson(cmdUrl, RspLogin.class,
                new ResultCallback<RspLogin>() {
                    @Override
                    public void onResponse(RspLogin response, ServerError error) {
                        // 重置登录状态
                        sessionValid = true;
                        needRelogin = false;
                        if (error == null) {
                            // saveLoginResponse refills the cache before getUserInfo2 runs, so the
                            // uid passed on below comes from this reply.
                            saveLoginResponse(response);
                            // Credentials are kept only after the server accepts them;
                            // setAuthority blanks the password in the saved JSON.
                            setAuthority(auth);
                            AnalyticsHelper.activate(XltApplication.getContext(), AccountManager.getUserInfo2().uid);
                            TaskManager.start(AccountManager.getUserInfo2().uid);
                            // Must follow the save, because fetchEcPage reads ec_url from the
                            // cached reply.
                            fetchEcPage();
                            if (listener != null) {
                                listener.onLogin();
                            }
                            if (cb != null) {
                                cb.onResponse(response, error);
                            }
                        } else {
                            if (error != null) {
                                int code = error.getCode();
                                // Codes 501, 502 and 503, the set ServerError.isAuthFailure tests,
                                // only show the message and then fall through to the non-fatal
                                // path below. They are checked before isFatal, so they never log
                                // out.
                                if (code == 501
                                        || code == 502
                                        || code == 503) {
                                    XLTToast.makeText(
                                            XltApplication.getContext(),
                                            error.getMessage()).show();
                                } else if (RspLogin.isFatal(code) && logoutOnFatal) {
                                    XLTToast.makeText(
                                            XltApplication.getContext(),
                                            error.getMessage()).show();
                                    // A fatal code with logoutOnFatal logs out, clearing the
                                    // stored session, and returns without notifying the listener
                                    // or cb.
                                    logout(true);
                                    return;
                                }
                            }
                            // On a non-fatal failure, the previously stored response is reloaded
                            // and tasks restart under its uid. The listener still gets onLogin,
                            // and cb receives the error.
                            getLoginResponse();
                            AnalyticsHelper.activate(XltApplication.getContext(), AccountManager.getUserInfo2().uid);
                            TaskManager.start(AccountManager.getUserInfo2().uid);
                            if (listener != null) {
                                listener.onLogin();
                            }
                            if (cb != null) {
                                cb.onResponse(response, error);
                            }
                        }
                    }

                }, HttpClient.getInstance().getGson().toJson(req));
    }

    /**
     * Sends a GET to the reply's ec_url and ignores both the result and any error; nothing is sent
     * when the URL is null or empty.
     */
    public static void fetchEcPage() {
        String url = AccountManager.getLoginResponse().ec_url;
        if (!TextUtils.isEmpty(url)) {
            StringCallback cb = new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                }

                @Override
                public void onResponse(String response, int id) {
                }
            };
            HttpClient.getInstance().get(url, cb);
        }
    }

    // endregion

    // region 手机号/密码注册

    public static void sendSmsCode(String mobile, final int forRegister,
            final ResponseCallback<ObjectCode> cb) {
        // A forRegister of -1 or less leaves isbind out; 0 or above is sent as given. cb is called
        // without a null check, so callers must pass one.
        JsonObject req = new JsonObject();
        req.addProperty("mobile", mobile);
        if (forRegister > -1) {
            req.addProperty("isbind", forRegister);
        }
        HttpClient.getInstance().postJson("user.php?mod=smsyzcode&cmdcode=6",
                ObjectCode.class,
                new ResultCallback<ObjectCode>() {
                    @Override
                    public void onResponse(ObjectCode rsp, ServerError error) {
                        cb.onResponse(rsp, error);
                    }
                }, req.toString());
    }

    /**
     * On success the plain password becomes the stored Authority, blanked in the saved JSON, and
     * needRelogin is cleared. No login happens, and the cached reply is not touched.
     */
    public static void register(final String username, final String password, String vcode,
            final ResponseCallback<ObjectCode> cb) {
        JsonObject req = new JsonObject();
        req.addProperty("username", username);
        req.addProperty("password", password);
        req.addProperty("yzcode", vcode);
        HttpClient.getInstance().postJson("user.php?mod=register&cmdcode=1",
                ObjectCode.class,
                new ResultCallback<ObjectCode>() {

                    @Override
                    public void onResponse(ObjectCode rsp, ServerError error) {
                        if (error == null) {
                            AccountManager.setNeedRelogin(false);
                            setAuthority(new Authority(username, password));
                        }
                        cb.onResponse(rsp, error);
                    }
                }, req.toString());
    }

    public static void resetPassword(final String username, final String newpwd, String vcode,
            final int resetType,
            final ResponseCallback<ObjectCode> cb) {
        // username is sent as the mobile field, and newpwd fills both new-password fields.
        JsonObject req = new JsonObject();
        req.addProperty("mobile", username);
        req.addProperty("newpassword", newpwd);
        req.addProperty("newpassword2", newpwd);
        req.addProperty("yzcode", vcode);
        HttpClient.getInstance().postJson("user.php?mod=changepass_yzcode&cmdcode=7", ObjectCode.class,
                new ResultCallback<ObjectCode>() {
                    @Override
                    public void onResponse(ObjectCode rsp, ServerError error) {
                        if (error == null) {
                            // Only resetType 1 clears needRelogin. The stored authority is updated
                            // for every resetType.
                            if (resetType == 1) {
                                AccountManager.setNeedRelogin(false);
                            }
                            setAuthority(new Authority(username, newpwd));
                        }
                        cb.onResponse(rsp, error);
                    }
                }, req.toString());
    }

    // endregion

    // region 登录信息持久化/管理

    public static RspLogin getLoginResponse() {
        // Reads storage only while the cache is null; a null result from Gson leaves it null, so
        // the next call reads storage again.
        if (loginResponse == null) {
            loginResponse = HttpClient.getInstance().getGson().fromJson(Preference.getInstance()
                    .getRspLoginString(), RspLogin.class);
        }
        return loginResponse;
    }

    /**
     * Round-trips through JSON: afterwards loginResponse is rebuilt from what was saved, not the
     * rsp object the caller holds.
     */
    public static void saveLoginResponse(RspLogin rsp) {
        Preference.getInstance().saveRspLoginString(HttpClient.getInstance().getGson().toJson(rsp));
        loginResponse = null;
        getLoginResponse();
    }

    /**
     * Getters return their defaults after this until a new reply is saved or loaded.
     */
    public static void clearLoginResponse() {
        Preference.getInstance().removeRspLoginString();
        loginResponse = null;
    }

    /**
     * This getter and the three below read the cache without loading it, returning 0 or "" when
     * the reply or its field is missing.
     */
    public static int getGroupKey() {
        if (loginResponse != null && loginResponse.member != null) {
            return loginResponse.member.groupkey;
        }
        return 0;
    }

    public static String getQnToken() {
        if (loginResponse != null && loginResponse.qntoken != null) {
            return loginResponse.qntoken;
        }
        return "";
    }

    public static String getQnDns() {
        if (loginResponse != null && loginResponse.qndns != null) {
            return loginResponse.qndns;
        }
        return "";
    }

    public static String getAccessToken() {
        if (loginResponse != null && loginResponse.access_token != null) {
            return loginResponse.access_token;
        }
        return "";
    }

    /**
     * Returns UserInfo.EMPTY rather than null, so callers read uid without a check.
     */
    public static UserInfo getUserInfo2() {
        if (loginResponse != null && loginResponse.member != null) {
            return loginResponse.member;
        }
        return UserInfo.EMPTY;
    }

    /**
     * Loads once. A stored value gets setPlaint before use, and with nothing stored EMPTY is
     * cached and kept until setAuthority replaces it.
     */
    public static Authority getAuthority() {
        if (authority == null) {
            authority = HttpClient.getInstance().getGson().fromJson(Preference.getInstance()
                    .getAuthorityString(), Authority.class);
            if (authority == null) {
                authority = Authority.EMPTY;
            } else {
                authority.setPlaint();
            }
        }
        return authority;
    }

    /**
     * Keeps the caller's object, not a copy. The password field is blanked only while serializing
     * and then restored, so memory keeps it but storage does not.
     */
    public static void setAuthority(Authority auth) {
        authority = auth;
        String password = authority.password;
        authority.password = "";
        Preference.getInstance().saveAuthorityString(
                HttpClient.getInstance().getGson().toJson(authority));
        authority.password = password;
    }

    public static void savePassword(String password) {
        // Nothing stored, nothing to keep the password with.
        if (getAuthority() == Authority.EMPTY) {
            return;
        }
        // Only the in-memory object carries the new password; the rewritten JSON has it blank.
        authority.password = "";
        Preference.getInstance().saveAuthorityString(
                HttpClient.getInstance().getGson().toJson(authority));
        authority.password = password;
    }

    // endregion

    // region 统计相关

    public static int getOpenStatistics() {
        // member is checked for null, but the value comes from open_statistics on the reply
        // itself; it is 0 when either is missing.
        if (loginResponse != null && loginResponse.member != null) {
            return loginResponse.open_statistics;
        }
        return 0;
    }

    // endregion

    // region 专属应用相关

    /**
     * @Description: 是否是专属应用
     */
    public static boolean isAppBoxEnabled() {
        // True when the current app has a non-zero appboxid and a flag other than 1. Flag 1 gives
        // false and shows a toast, so each call in that state shows it again.
        boolean enabled = false;
        if (loginResponse != null) {
            if (loginResponse.getUserInfo().app_cur != null
                    && loginResponse.getUserInfo().app_cur.appboxid != 0) {
                if (loginResponse.getUserInfo().app_cur.flag != 1) {
                    enabled = true;
                } else {
                    XLTToast.makeText(XltApplication.getContext(), "该专属应用已被停用").show();
                }
            }
        }
        return enabled;
    }

    /**
     * @Description: 用户是否是专属应用管理员
     */
    public static boolean isAppManager() {
        // Needs a current app with a non-zero appboxid and a non-zero iscreater or ismanager; no
        // cached reply gives false.
        boolean manager = false;
        if (loginResponse != null) {
            if (loginResponse.getUserInfo().app_cur != null
                    && loginResponse.getUserInfo().app_cur.appboxid != 0) {
                if (loginResponse.getUserInfo().app_cur.iscreater != 0
                        || loginResponse.getUserInfo().app_cur.ismanager != 0) {
                    manager = true;
                }
            }
        }
        return manager;
    }

    /**
     * @Description: 用户是否参与专属应用
     */
    public static boolean hasAppList() {
        // False when no reply is cached or app_list is null or empty.
        boolean hasApps = false;
        if (loginResponse != null) {
            if (loginResponse.getUserInfo().app_list != null
                    && !loginResponse.getUserInfo().app_list.isEmpty()) {
                hasApps = true;
            }
        }
        return hasApps;
    }

    /**
     * @Description: 用户是否是专属应用创建者
     */
    public static boolean isAppCreator() {
        // With a non-empty app_list, any entry with iscreater exactly 1 decides and app_cur is
        // ignored; with no list, app_cur decides. Example: no list and app_cur.iscreater 2 gives
        // false here, while isAppManager counts it.
        boolean creator = false;
        if (loginResponse != null) {
            if (loginResponse.getUserInfo().app_list != null
                    && !loginResponse.getUserInfo().app_list.isEmpty()) {
                Iterator<AppData> iterator = loginResponse.getUserInfo().app_list.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().iscreater == 1) {
                        creator = true;
                        break;
                    }
                }
            } else {
                if (loginResponse.getUserInfo().app_cur != null
                        && loginResponse.getUserInfo().app_cur.iscreater == 1) {
                    creator = true;
                }
            }
        }
        return creator;
    }

    // endregion

    public interface SessionListener {
        /**
         * Called after each login reply that does not end in a fatal logout, failed ones included.
         */
        void onLogin();

        /**
         * Called by logout whether or not the stored session was cleared.
         */
        void onLogout();
    }

}
