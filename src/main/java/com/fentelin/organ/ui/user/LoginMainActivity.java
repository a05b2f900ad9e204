/*
 * Presents the QQ, WeChat and phone login options and carries a successful sign-in on into the
 * app. QQ login runs through the Tencent SDK: qqListener takes the token, fetchQqUserInfo reads
 * the profile and logs in to the server, and the outcome reaches handleLoginResult. The WeChat
 * button only sends an authorization request; the server login with type 1 is driven by a
 * LoginResultEvent on EventBus, so the activity registers in onCreate and unregisters in
 * onDestroy. Phone login, phone binding, app selection and app management run as child activities
 * whose OK results come back through onActivityResult into enterApp, which picks the next screen
 * and finishes.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.util.Preference;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.model.FlagState;
import com.fentelin.organ.model.LoginResultEvent;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.ui.MainActivity;
import com.fentelin.organ.util.AppManager;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginMainActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Request codes for the child activities started here; onActivityResult uses them to decide
     * which step just ended.
     */
    private static final int REQUEST_BIND_PHONE = 201;
    private static final int REQUEST_PHONE_LOGIN = 202;
    private static final int REQUEST_REGISTER = 203;
    private static final int REQUEST_SELECT_APP = 204;
    private static final int REQUEST_MY_APP = 205;
    public static final int REQUEST_CODE = 1;

    /**
     * When true, the login outcome is posted as a FlagState event instead of this screen starting
     * MainActivity, and the back button is shown.
     */
    private boolean isEventPost;
    private ImageView backButton;
    /**
     * Created again on each QQ login click; qqListener and fetchQqUserInfo read it, so it must be
     * set before the SDK calls back.
     */
    Tencent tencent;
    private IWXAPI wxApi;
    private SendAuth.Req wxAuthReq;
    /**
     * Taken from a child activity's result and passed on to MainActivity as the data extra.
     */
    private boolean showInviteDialog;

    LinearLayout qqLoginButton, weixinLoginButton, phoneLoginButton;

    /**
     * The flag travels as an intent extra and is read back in onCreate.
     */
    public static void start(Context context, boolean isEventPost) {
        Intent intent = new Intent(context, LoginMainActivity.class);
        intent.putExtra("isEventPost", isEventPost);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);

        // A missing extra means false, so a plain launch hides the back button and ends by
        // starting MainActivity.
        isEventPost = getIntent().getBooleanExtra("isEventPost", false);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        qqLoginButton = (LinearLayout) findViewById(R.id.login_qq);
        qqLoginButton.setOnClickListener(this);
        weixinLoginButton = (LinearLayout) findViewById(R.id.login_weixin);
        weixinLoginButton.setOnClickListener(this);
        phoneLoginButton = (LinearLayout) findViewById(R.id.login_phone);
        phoneLoginButton.setOnClickListener(this);
        if (isEventPost) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        // Needed to receive LoginResultEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loginQq() {
        // The SDK reports the login through qqListener, either directly or through the result
        // forwarded in onActivityResult.
        tencent = Tencent.createInstance(AccountManager.qqAppId, OrganApplication.getAppContext());
        tencent.login(this, "all", qqListener);
    }

    /**
     * Base listener for both QQ steps. A null or empty JSON response, a cancel or an error each
     * become a toast via handleLoginResult. A response with at least one key is handed to
     * onJsonReceived, which the subclasses override. The base onJsonReceived does nothing.
     */
    class QqLoginListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                LoginMainActivity.this.handleLoginResult("QQ登录失败");
            } else {
                JSONObject jsonResponse = (JSONObject) response;
                // An SDK reply of {} counts as failure, the same as null.
                if (jsonResponse != null && jsonResponse.length() == 0) {
                    LoginMainActivity.this.handleLoginResult("QQ登录失败");
                } else {
                    onJsonReceived(jsonResponse);
                }
            }
        }

        protected void onJsonReceived(JSONObject json) {
        }

        @Override
        public void onCancel() {
            LoginMainActivity.this.handleLoginResult("QQ登录取消");
        }

        @Override
        public void onError(UiError e) {
            LoginMainActivity.this.handleLoginResult("QQ登录出错");
        }
    }

    /**
     * Common end of the QQ path. A null or empty message means the server login succeeded:
     * enterApp runs only when the phone-binding check returns true, and a false result stops here.
     * A non-empty message is shown as a toast. In both cases the progress indicator is hidden
     * first.
     */
    final void handleLoginResult(String message) {
        this.hideProgress();
        if (TextUtils.isEmpty(message)) {
            if (BindPhoneActivity.checkPhoneBound(this, REQUEST_BIND_PHONE)) {
                enterApp();
            }
        } else {
            XLTToast.makeText(LoginMainActivity.this, message).show();
        }
    }

    /**
     * Only sends a user-info-scope authorization request; nothing here waits for its answer.
     * Without WeChat installed, the button disabled in onClick is enabled again at once and a
     * toast is shown.
     */
    private void loginWeixin() {
        wxApi = WXAPIFactory.createWXAPI(OrganApplication.getAppContext(), AccountManager.wxAppId, false);
        if (wxApi != null && wxApi.isWXAppInstalled()) {
            wxApi.registerApp(AccountManager.wxAppId);
            wxAuthReq = new SendAuth.Req();
            wxAuthReq.scope = "snsapi_userinfo";
            wxAuthReq.state = "login_state";
            wxApi.sendReq(wxAuthReq);
        } else {
            weixinLoginButton.setEnabled(true);
            XLTToast.makeText(this, "您还未安装微信").show();
        }
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login_qq:
                // Disabling the button before starting the SDK flow blocks repeated taps while the
                // login screen opens.
                qqLoginButton.setEnabled(false);
                loginQq();
                break;
            case R.id.login_weixin:
                weixinLoginButton.setEnabled(false);
                loginWeixin();
                break;
            case R.id.login_phone:
                startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_PHONE_LOGIN);
                break;
            default:
                break;
        }
        // Runs 2000 ms after any click, whichever view it was, and enables both third-party
        // buttons again even if a login is still in progress.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                qqLoginButton.setEnabled(true);
                weixinLoginButton.setEnabled(true);
            }
        }, 2000);
    }

    /**
     * Chooses the destination after login. If the account has an app list or app box enabled but
     * no current app (app_cur null or appboxid 0), the app manager opens for REQUEST_MY_APP, whose
     * OK result calls back here. With a current app, its login data is stored, the push token is
     * sent with appId, and the screen posts FlagState or starts MainActivity, then finishes. With
     * neither, SelectAppActivity opens, and its OK result also returns here.
     */
    private void enterApp() {
        if (AccountManager.hasAppList() || AccountManager.isAppBoxEnabled()) {
            if (AccountManager.getUserInfo2().app_cur == null
                    || AccountManager.getUserInfo2().app_cur.appboxid == 0){
                MyAppManagerActivity.startForResult(this, REQUEST_MY_APP, true);
            }
            else {
                AppManager.getInstance().addAppInfo(AccountManager.getLoginResponse());
                OrganApi.modifyToken(Preference.getInstance().getPushToken(), "", AccountManager
                        .appId);
                // Launched with isEventPost, the screen reports success on EventBus and starts no
                // new MainActivity.
                if (isEventPost){
                    EventBus.getDefault().post(new FlagState(true));
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("data", showInviteDialog);
                    startActivity(intent);
                }
                finish();
            }
        } else {
            startActivityForResult(new Intent(this, SelectAppActivity.class), REQUEST_SELECT_APP);
        }

    }

    /**
     * Logs in again with the stored current account, used when phone login asks for a relogin.
     * Only a non-null response without error moves on to enterApp; a failure just hides the
     * progress with no message.
     */
    private void loginWithServer() {
        showProgress(R.string.login_logining);
        AccountManager.loginWithCurrent(false, new ResponseCallback() {
            @Override
            public void onResponse(Object response, ServerError error) {
                handleLogin((RspLogin) response, error);
            }

            public void handleLogin(RspLogin response, ServerError error) {
                if (error == null && response != null) {
                    enterApp();
                }
                hideProgress();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each child flow leads on only with RESULT_OK; a cancelled child leaves the user on this
        // screen.
        switch (requestCode) {
            case REQUEST_BIND_PHONE:
            case REQUEST_REGISTER:
            case REQUEST_SELECT_APP:
                if (resultCode == RESULT_OK) {
                    if(data != null){
                        // Set only when result data exists; a missing extra reads as false.
                        this.showInviteDialog = data.getBooleanExtra(SelectAppActivity.INVITE_DIALOG_EXTRA, false);
                    }
                    enterApp();
                }
                break;
            case REQUEST_PHONE_LOGIN:
                if (resultCode == RESULT_OK) {
                    // A relogin extra of exactly 1 triggers a fresh server login first; any other
                    // value or missing data goes straight to enterApp.
                    if (data != null && data.getIntExtra("relogin", 0) == 1){
                        loginWithServer();
                    } else {
                        enterApp();
                    }
                }
                break;
            case REQUEST_MY_APP:
                if(resultCode == RESULT_OK){
                    enterApp();
                }
                break;
            // request codes used by the Tencent SDK
            case 10102:
            case 11101: {
                // The SDK turns the forwarded result into calls on qqListener.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. Only an event with success set and type 1 leads to a server login
     * through loginByThirdParty. On success, the phone-binding check gates enterApp; on a server
     * error, its message is toasted. An unsuccessful or other-type event only shows its message
     * when it has one. If starting the call throws, the event's own message is toasted instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginResultEvent event) {
        if (event != null) {
            if (event.success && event.type == 1) {
                try {
                    AccountManager.loginByThirdParty(event.type, event.openId, event.nickname,
                            event.avatar, event.accessToken, new ResponseCallback() {
                                @Override
                                public void onResponse(Object response, ServerError error) {
                                    handleLogin((RspLogin) response, error);
                                }

                                public void handleLogin(RspLogin response, ServerError error) {
                                    if (error == null) {
                                        if (BindPhoneActivity.checkPhoneBound(LoginMainActivity.this, REQUEST_BIND_PHONE)) {
                                            enterApp();
                                        }
                                    } else {
                                        XLTToast.makeText(LoginMainActivity.this, error
                                                .getMessage()).show();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                    XLTToast.makeText(this, event.message).show();
                }
            } else if (event.message != null && !TextUtils.isEmpty(event.message)) {
                XLTToast.makeText(this, event.message).show();
            }
        }
    }

    /**
     * Token step of QQ login: it reads access_token, expires_in and openid, stores them on the
     * Tencent instance, then shows progress and moves to the profile step. A missing key throws
     * and ends as a failure toast. An empty value skips the profile step with no message.
     */
    IUiListener qqListener = new QqLoginListener() {
        @Override
        protected void onJsonReceived(JSONObject json) {
            try {
                String accessToken = json.getString("access_token");
                String expires = json.getString("expires_in");
                String openId = json.getString("openid");
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(expires) &&
                        !TextUtils.isEmpty(openId)) {
                    tencent.setAccessToken(accessToken, expires);
                    tencent.setOpenId(openId);
                    LoginMainActivity.this.showProgress(R.string.main_processing);
                    fetchQqUserInfo(accessToken, openId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LoginMainActivity.this.handleLoginResult("QQ登录失败");
            }
        }
    };

    /**
     * Profile step. It returns with no message when the Tencent session is missing or not valid.
     * Otherwise it requests the profile, then logs in to the server as third-party type 2 with the
     * openid and token, passing null or the error text to handleLoginResult. Only onComplete is
     * overridden, so a cancel or error in the profile request still reaches the base listener's
     * toasts.
     */
    private void fetchQqUserInfo(final String accessToken, final String openId) {
        if (tencent == null || !tencent.isSessionValid()) {
            return;
        }
        UserInfo info = new UserInfo(OrganApplication.getAppContext(), tencent.getQQToken());
        info.getUserInfo(new QqLoginListener() {
            @Override
            public void onComplete(Object profile) {
                String name = "";
                String url = "";
                try {
                    JSONObject json = (JSONObject) profile;
                    int ret = json.getInt("ret");
                    // A non-zero ret leaves name and url empty, and the server login still goes
                    // ahead.
                    if (ret == 0) {
                        name = json.getString("nickname");
                        url = json.getString("figureurl_qq_2");
                    }
                } catch (Exception e) {
                    // log in with an empty nickname and avatar if the profile can't be read
                }
                AccountManager.loginByThirdParty(2, openId, name, url, accessToken,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(Object response, ServerError error) {
                                handleLogin((RspLogin) response, error);
                            }

                            public void handleLogin(RspLogin response, ServerError error) {
                                if (error == null) {
                                    // Passing null signals success to handleLoginResult, which then
                                    // checks phone binding.
                                    handleLoginResult(null);
                                } else {
                                    handleLoginResult(error.getMessage());
                                }
                            }
                        });
            }
        });
    }
}
