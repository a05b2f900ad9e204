/*
 * Binds a phone number to the account after third-party sign-in. Asking for a code checks the
 * number, disables the code button and starts a 60-second countdown. countdownRunnable drives that
 * countdown on handler and posts itself again each second until it reaches zero. A failed send
 * cancels the countdown at once. Bind and skip both go through doBind; skip passes null phone and
 * code. Other screens call checkPhoneBound before an action that needs a bound phone.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

/**
 * 第三方登录后绑定手机号。"绑定"用手机号和验证码绑定已有账号，"跳过"不带手机号由后台新建用户；
 * 两者成功后都 RESULT_OK 并关闭。
 */
public class BindPhoneActivity extends BaseCompatActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verificationCodeEdit;
    private TextView verificationCodeButton;

    /**
     * Created on the thread that builds the activity, so the countdown ticks run where they can
     * update views.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left on the countdown. It is reset to 60 on each send, so the first label shown
     * reads 59.
     */
    private int countdownSeconds = 60;
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: starting from 60, the first tick after one second shows 59. The tick that
            // reaches 0 re-enables the button and does not post again, which ends the chain.
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                verificationCodeButton.setEnabled(true);
                verificationCodeButton.setText(R.string.bind_phone_get_sms_code);
            } else {
                verificationCodeButton.setText(String.format("%d%s", countdownSeconds,
                        getString(R.string.bind_phone_count_down)));
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 已绑定（或无需绑定）时返回 true；否则以 requestCode 打开绑定页并返回 false，结果回到调用方的
     * onActivityResult。
     */
    public static boolean checkPhoneBound(Activity activity, int requestCode) {
        // Returns true straight away when AccountManager reports no binding is needed, and opens
        // no screen.
        if (!AccountManager.needsBinding()) {
            return true;
        }
        activity.startActivityForResult(new Intent(activity, BindPhoneActivity.class), requestCode);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        phoneEdit = (EditText) findViewById(R.id.et_bind_phone_phone);
        verificationCodeEdit = (EditText) findViewById(R.id.et_bind_phone_sms_code);
        verificationCodeButton = (TextView) findViewById(R.id.tv_bind_phone_get_sms_code);
        verificationCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_bind_phone_bind).setOnClickListener(this);
        findViewById(R.id.btn_bind_phone_skip).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the runnable no longer touches the views after the activity
        // is destroyed.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind_phone_get_sms_code:
                requestSmsCode();
                break;
            case R.id.btn_bind_phone_bind:
                bind(v);
                break;
            case R.id.btn_bind_phone_skip:
                hideSoftInput(v);
                // Skip goes through the same bind call with null phone and null code.
                doBind(null, null);
                break;
        }
    }

    private void requestSmsCode() {
        String phone = phoneEdit.getText().toString().trim();
        // Only the length is checked here: exactly 11 characters after trimming.
        if (phone.length() != 11) {
            XLTToast.makeText(this, R.string.bind_phone_error_invalid_phone).show();
            phoneEdit.requestFocus();
            return;
        }
        // The button is disabled and the countdown started before the request returns, which
        // blocks repeat taps while the send is in flight.
        verificationCodeButton.setEnabled(false);
        countdownSeconds = 60;
        handler.postDelayed(countdownRunnable, 1000);
        // Code type 1 is passed here; the password reset screen passes 0 to the same call.
        AccountManager.sendSmsCode(phone, 1, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                // Success needs no action: the countdown keeps running until it ends on its own.
                if (error != null) {
                    handler.removeCallbacks(countdownRunnable);
                    verificationCodeButton.setEnabled(true);
                    verificationCodeButton.setText(R.string.bind_phone_get_sms_code);
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        XLTToast.makeText(BindPhoneActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void bind(View v) {
        String phone = phoneEdit.getText().toString().trim();
        String verificationCode = verificationCodeEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure, focusing the field at fault. The
        // code needs at least four characters and has no upper limit.
        if (TextUtils.isEmpty(phone)) {
            XLTToast.makeText(this, R.string.bind_phone_error_empty_phone).show();
            phoneEdit.requestFocus();
            return;
        } else if (phone.length() != 11) {
            XLTToast.makeText(this, R.string.bind_phone_error_invalid_phone).show();
            phoneEdit.requestFocus();
            return;
        } else if (verificationCode.length() < 4) {
            XLTToast.makeText(this, R.string.bind_phone_error_sms_code).show();
            verificationCodeEdit.requestFocus();
            return;
        }
        hideSoftInput(v);
        doBind(phone, verificationCode);
    }

    private void doBind(String phone, String verificationCode) {
        showProgress(R.string.bind_phone_processing);
        AccountManager.bindMobile(phone, verificationCode, new ResponseCallback<RspLogin>() {
            @Override
            public void onResponse(RspLogin response, ServerError error) {
                hideProgress();
                if (error == null) {
                    // The RspLogin response is not read here; the caller learns of success only
                    // through RESULT_OK.
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else if (!error.isAuthFailure() && !TextUtils.isEmpty(error.getMessage())) {
                    // 501-503 已由 AccountManager 提示过
                    XLTToast.makeText(BindPhoneActivity.this, error.getMessage()).show();
                }
            }
        });
    }

    @Override
    protected int getTitleResId() {
        return R.string.bind_phone_title;
    }
}
