/*
 * Resets the password using the phone number and an SMS code. Asking for a code checks the number,
 * disables the code button and runs a 60-second countdown on handler through countdownRunnable,
 * which posts itself again each second. A failed send stops the countdown at once. Submit checks
 * all four fields in order, then calls AccountManager.resetPassword with the type extra under a
 * progress dialog, and closes with RESULT_OK on success. type also chooses the title.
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
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

/**
 * 通过短信验证码重置密码。extra "type" 原样传给 resetPassword（登录页传 1）；成功后 RESULT_OK 并关闭。
 */
public class ModifyPasswordActivity extends BaseCompatActivity implements View.OnClickListener {
    public static final String EXTRA_TYPE = "type";

    private EditText phoneEdit;
    private EditText verificationCodeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView verificationCodeButton;
    /**
     * Read from EXTRA_TYPE, default 0. It is passed to resetPassword unchanged, and 1 selects the
     * forgot-password title.
     */
    private int type;

    private Handler handler = new Handler();
    /**
     * Seconds left on the countdown. It is reset to 60 on each send, so the first label shown
     * reads 59.
     */
    private int countdownSeconds = 60;
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace: from 60, the first tick shows 59. The tick that reaches 0 re-enables the
            // button and does not post again, which ends the chain.
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                verificationCodeButton.setEnabled(true);
                verificationCodeButton.setText(R.string.modify_password_get_sms_code);
            } else {
                verificationCodeButton.setText(String.format("%d%s", countdownSeconds,
                        getString(R.string.modify_password_count_down)));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        setContentView(R.layout.activity_modify_password);
        phoneEdit = (EditText) findViewById(R.id.et_modify_password_phone);
        verificationCodeEdit = (EditText) findViewById(R.id.et_modify_password_sms_code);
        passwordEdit = (EditText) findViewById(R.id.et_modify_password_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_modify_password_confirm);
        verificationCodeButton = (TextView) findViewById(R.id.tv_modify_password_get_sms_code);
        verificationCodeButton.setOnClickListener(this);
        findViewById(R.id.btn_modify_password_submit).setOnClickListener(this);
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
            case R.id.tv_modify_password_get_sms_code:
                requestSmsCode();
                break;
            case R.id.btn_modify_password_submit:
                submit(v);
                break;
        }
    }

    private void requestSmsCode() {
        String phone = phoneEdit.getText().toString().trim();
        // Only the length is checked: exactly 11 characters after trimming.
        if (phone.length() != 11) {
            XLTToast.makeText(this, R.string.modify_password_error_invalid_phone).show();
            phoneEdit.requestFocus();
            return;
        }
        // The button is disabled and the countdown started before the request returns, which
        // blocks repeat taps while the send is in flight.
        verificationCodeButton.setEnabled(false);
        countdownSeconds = 60;
        handler.postDelayed(countdownRunnable, 1000);
        // Code type 0 is passed here; the bind-phone screen passes 1 to the same call.
        AccountManager.sendSmsCode(phone, 0, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                // Success needs no action: the countdown keeps running until it ends on its own.
                if (error != null) {
                    handler.removeCallbacks(countdownRunnable);
                    verificationCodeButton.setEnabled(true);
                    verificationCodeButton.setText(R.string.modify_password_get_sms_code);
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        XLTToast.makeText(ModifyPasswordActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void submit(View v) {
        String phone = phoneEdit.getText().toString().trim();
        String verificationCode = verificationCodeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        // The checks run in order and stop at the first failure, focusing the field at fault. The
        // code needs at least four characters.
        if (TextUtils.isEmpty(phone)) {
            XLTToast.makeText(this, R.string.modify_password_error_empty_phone).show();
            phoneEdit.requestFocus();
            return;
        } else if (phone.length() != 11) {
            XLTToast.makeText(this, R.string.modify_password_error_invalid_phone).show();
            phoneEdit.requestFocus();
            return;
        } else if (verificationCode.length() < 4) {
            XLTToast.makeText(this, R.string.modify_password_error_sms_code).show();
            verificationCodeEdit.requestFocus();
            return;
        } else if (TextUtils.isEmpty(password)) {
            XLTToast.makeText(this, R.string.modify_password_error_empty_password).show();
            passwordEdit.requestFocus();
            return;
        } else if (password.length() < 6 || password.length() > 16) {
            XLTToast.makeText(this, R.string.modify_password_error_invalid_password).show();
            passwordEdit.requestFocus();
            return;
        } else if (!password.equals(confirmPassword)) {
            XLTToast.makeText(this, R.string.modify_password_error_different_password).show();
            confirmPasswordEdit.requestFocus();
            return;
        }
        hideSoftInput(v);
        showProgress(R.string.modify_password_processing);
        // Arguments go in the order phone, new password, code, then type.
        AccountManager.resetPassword(phone, password, verificationCode, type, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                hideProgress();
                if (error == null) {
                    XLTToast.makeText(ModifyPasswordActivity.this, R.string.modify_password_success).show();
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                } else if (!TextUtils.isEmpty(error.getMessage())) {
                    XLTToast.makeText(ModifyPasswordActivity.this, error.getMessage()).show();
                }
            }
        });
    }

    @Override
    protected int getTitleResId() {
        return type == 1 ? R.string.modify_password_title_forget : R.string.modify_password_title;
    }
}
