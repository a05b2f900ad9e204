/*
 * Lets the user bind or unbind WeChat and QQ, change the bound mobile number with an SMS code,
 * open help, send feedback, see customer-service contacts and log out. WeChat binding happens in
 * two steps: bindWechat sends an authorisation request, and the result comes back later as a
 * LoginResultEvent on the event bus. That is why the activity registers in onCreate and
 * unregisters in onDestroy. QQ binding uses the Tencent login with qqListener, whose results
 * arrive through onActivityResult. Both binding paths end in bindCallback, and unbinding goes
 * through confirmUnbind.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ResultCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.widget.CommonAlertDialog;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.OrganApplication;
import com.fentelin.organ.R;
import com.fentelin.organ.model.LoginResultEvent;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.ReqSuggestion;
import com.fentelin.organ.server.bean.user.RspCustomerServiceInfo;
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

/**
 * 设置：绑定/解绑微信和QQ，更换绑定手机，帮助，意见反馈，客服，退出登录。
 */
public class SettingActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * These values are passed to AccountManager.cancelBind to pick which account to unbind.
     */
    private static final int PLATFORM_WECHAT = 1;
    private static final int PLATFORM_QQ = 2;
    private TextView wechatText;
    private TextView qqText;
    private TextView serviceText;
    private EditText mobileEdit;
    private EditText smsCodeEdit;
    private EditText suggestionEdit;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registration must happen before any WeChat result can arrive, and it is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this);
        wechatText = (TextView) findViewById(R.id.tv_setting_wechat);
        qqText = (TextView) findViewById(R.id.tv_setting_qq);
        serviceText = (TextView) findViewById(R.id.tv_setting_service);
        mobileEdit = (EditText) findViewById(R.id.et_setting_mobile);
        smsCodeEdit = (EditText) findViewById(R.id.et_setting_sms_code);
        suggestionEdit = (EditText) findViewById(R.id.et_setting_suggestion);
        wechatText.setOnClickListener(this);
        qqText.setOnClickListener(this);
        findViewById(R.id.tv_setting_get_sms_code).setOnClickListener(this);
        findViewById(R.id.btn_setting_change_mobile).setOnClickListener(this);
        findViewById(R.id.tv_setting_help).setOnClickListener(this);
        findViewById(R.id.btn_setting_suggestion).setOnClickListener(this);
        findViewById(R.id.btn_setting_logout).setOnClickListener(this);
        updateBindViews();
        loadCustomerService();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected int getTitleResId() {
        return R.string.setting_title;
    }

    /**
     * A flag value of 1 shows the bound label, and any other value shows the unbound one. The
     * flags are reread from AccountManager on every call, so the same method also refreshes the
     * labels after a bind or unbind.
     */
    private void updateBindViews() {
        wechatText.setText(getString(R.string.setting_wechat, getString(AccountManager.getUserInfo2().wxbind == 1
                ? R.string.setting_bound : R.string.setting_unbound)));
        qqText.setText(getString(R.string.setting_qq, getString(AccountManager.getUserInfo2().qqbind == 1
                ? R.string.setting_bound : R.string.setting_unbound)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting_wechat:
                // Tapping toggles: a bound account asks whether to unbind, and an unbound one
                // starts binding.
                if (AccountManager.getUserInfo2().wxbind == 1) {
                    confirmUnbind(PLATFORM_WECHAT, R.string.setting_unbind_wechat);
                } else {
                    bindWechat();
                }
                break;
            case R.id.tv_setting_qq:
                if (AccountManager.getUserInfo2().qqbind == 1) {
                    confirmUnbind(PLATFORM_QQ, R.string.setting_unbind_qq);
                } else {
                    Tencent.createInstance(AccountManager.qqAppId, OrganApplication.getAppContext())
                            .login(this, "all", qqListener);
                }
                break;
            case R.id.tv_setting_get_sms_code:
                sendSmsCode();
                break;
            case R.id.btn_setting_change_mobile:
                changeMobile();
                break;
            case R.id.tv_setting_help:
                HelperListActivity.start(this);
                break;
            case R.id.btn_setting_suggestion:
                sendSuggestion();
                break;
            case R.id.btn_setting_logout:
                // Logs out through AccountManager with true and then closes only this screen.
                AccountManager.logout(true);
                finish();
                break;
        }
    }

    private void bindWechat() {
        IWXAPI api = WXAPIFactory.createWXAPI(OrganApplication.getAppContext(), AccountManager.wxAppId, false);
        // Without the WeChat app installed, no request is sent.
        if (!api.isWXAppInstalled()) {
            showToast("您还未安装微信");
            return;
        }
        // Registers the app id before sendReq. The outcome is delivered later as a
        // LoginResultEvent, not here.
        api.registerApp(AccountManager.wxAppId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "bind_state";
        api.sendReq(req);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginResultEvent event) {
        // Only a successful event of type 1 starts a bind with its access token. A failed event
        // shows its message if it has one, and a successful event of any other type is ignored.
        if (event.success && event.type == 1) {
            AccountManager.bindWechat(event.accessToken, bindCallback);
        } else if (!TextUtils.isEmpty(event.message)) {
            showToast(event.message);
        }
    }

    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The openid is read only from a JSONObject response; any other type, or a missing
            // field, counts as a failure.
            String openId = response instanceof JSONObject ? ((JSONObject) response).optString("openid") : null;
            if (TextUtils.isEmpty(openId)) {
                showToast("QQ登录失败");
            } else {
                AccountManager.bindQq(openId, bindCallback);
            }
        }

        @Override
        public void onError(UiError error) {
            showToast("QQ登录出错");
        }

        @Override
        public void onCancel() {
            showToast("QQ登录取消");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two request codes are handed to the Tencent SDK, which reports the outcome to
        // qqListener.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Shared by the WeChat and QQ paths, so both show the same success message and redraw the
     * labels.
     */
    private ResponseCallback<String> bindCallback = new ResponseCallback<String>() {
        @Override
        public void onResponse(String response, ServerError error) {
            if (error == null) {
                showToast(getString(R.string.setting_bind_success));
                updateBindViews();
            } else {
                showToast(error.getMessage());
            }
        }
    };

    /**
     * Nothing is sent unless the positive button is pressed.
     */
    private void confirmUnbind(final int platform, int messageRes) {
        CommonAlertDialog dialog = new CommonAlertDialog(this);
        dialog.setTitle(R.string.main_prompt);
        dialog.setMessage(messageRes);
        dialog.setNegativeButton(getString(android.R.string.cancel), null);
        dialog.setPositiveButton(getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.cancelBind(platform, new ResponseCallback<String>() {
                    @Override
                    public void onResponse(String response, ServerError error) {
                        if (error == null) {
                            showToast(getString(R.string.setting_unbind_success));
                            // The labels are redrawn only after a successful unbind.
                            updateBindViews();
                        } else {
                            showToast(error.getMessage());
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    private void sendSmsCode() {
        String mobile = mobileEdit.getText().toString().trim();
        // Only the length is checked here: the number must be exactly 11 characters.
        if (mobile.length() != 11) {
            showToast(getString(R.string.setting_error_mobile));
            return;
        }
        AccountManager.sendSmsCode(mobile, 1, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                showToast(error == null ? getString(R.string.setting_sms_sent) : error.getMessage());
            }
        });
    }

    private void changeMobile() {
        final String mobile = mobileEdit.getText().toString().trim();
        String code = smsCodeEdit.getText().toString().trim();
        if (mobile.length() != 11) {
            showToast(getString(R.string.setting_error_mobile));
            return;
        } else if (code.length() < 4) {
            showToast(getString(R.string.setting_error_sms_code));
            return;
        }
        hideSoftInput(smsCodeEdit);
        showProgress(R.string.main_processing);
        AccountManager.changeBindMobile(mobile, code, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                hideProgress();
                if (error != null) {
                    showToast(error.getMessage());
                    return;
                }
                // On success, the new number replaces the username in the saved login, and both
                // fields are then cleared so the form starts empty.
                RspLogin login = AccountManager.getLoginResponse();
                if (login != null) {
                    login.getUserInfo().username = mobile;
                    AccountManager.saveLoginResponse(login);
                }
                mobileEdit.setText("");
                smsCodeEdit.setText("");
                showToast(getString(R.string.setting_mobile_changed));
            }
        });
    }

    private void sendSuggestion() {
        String text = suggestionEdit.getText().toString().trim();
        // Feedback made only of whitespace trims to empty and is rejected before any request is
        // sent.
        if (TextUtils.isEmpty(text)) {
            showToast(getString(R.string.setting_error_suggestion));
            return;
        }
        hideSoftInput(suggestionEdit);
        showProgress(R.string.main_processing);
        // Uses ResultCallback with a raw JSONObject, and only the error decides whether the send
        // succeeded.
        OrganApi.postSuggestion(new ReqSuggestion(text), new ResultCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, ServerError error) {
                hideProgress();
                if (error == null) {
                    suggestionEdit.setText("");
                    showToast(getString(R.string.setting_suggestion_sent));
                } else {
                    showToast(error.getMessage());
                }
            }
        });
    }

    private void loadCustomerService() {
        OrganApi.getCustomerService(new ResponseCallback<RspCustomerServiceInfo>() {
            @Override
            public void onResponse(RspCustomerServiceInfo info, ServerError error) {
                // A missing body counts as a failure and shows the fallback text instead of the
                // three contact values.
                if (error == null && info != null) {
                    serviceText.setText(getString(R.string.setting_service_info, info.getServiceqq(),
                            info.getServicetel(), info.getServicegroup()));
                } else {
                    serviceText.setText(R.string.setting_service_fail);
                }
            }
        });
    }
}
