/*
 * Collects a phone number, an SMS code and a password entered twice, checks them locally and
 * registers the account through AccountManager, returning RESULT_OK to the caller when the server
 * accepts it. One click handler serves the code button, the next button and two eye toggles,
 * telling them apart by view id. The code button starts a 60-second countdown driven by handler
 * and countdownRunnable and asks the server to send a code. The send callback and onDestroy share
 * that countdown state and can cancel it.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

public class RegisterActivity extends BaseCompatActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verificationCodeEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private TextView verificationCodeButton;
    private ImageView passwordEyeIcon;
    private ImageView confirmPasswordEyeIcon;

    /**
     * Each flag records whether its password field shows plain text; both start hidden, and each
     * eye click flips one flag and then applies the matching input type.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;


    /**
     * Bound to the looper of the thread that constructs the activity; countdownRunnable posts
     * itself back here once per second.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before the code button is enabled again; reset to 60 on each accepted request,
     * and because the runnable decrements first, the first tick shows 59.
     */
    private int countdownSeconds = 60;
    /**
     * Decrements, then checks: starting from 60 it shows 59 after one second, and the tick that
     * reaches 0 re-enables the button and restores its label without reposting, so the chain ends
     * about 60 seconds after it started.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                verificationCodeButton.setEnabled(true);
                verificationCodeButton.setText(R.string.login_get_sms_code);
            } else {
                // The label is the remaining count followed by the countdown suffix string, for
                // example 42 and then the suffix.
                verificationCodeButton.setText(String.format("%d%s", countdownSeconds, getString(R.string.login_count_down)));
                // Reposting itself keeps the chain going, and removing countdownRunnable from
                // handler stops it at any tick.
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Launches with startActivity, so the RESULT_OK set after registering reaches only a caller
     * that started this screen for a result itself.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }


    /**
     * The edit texts and icons are cached for onClick and countdownRunnable, which updates
     * verificationCodeButton; all four clickable views route to this activity's onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verificationCodeEdit = (EditText) findViewById(R.id.et_verification_code);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);
        verificationCodeButton = (TextView) findViewById(R.id.tv_verification_code);
        passwordEyeIcon = (ImageView) findViewById(R.id.iv_eye);
        confirmPasswordEyeIcon = (ImageView) findViewById(R.id.iv_eye_confirm);
        verificationCodeButton.setOnClickListener(this);
        findViewById(R.id.tv_login_next).setOnClickListener(this);
        findViewById(R.id.layout_eye).setOnClickListener(this);
        findViewById(R.id.layout_eye_confirm).setOnClickListener(this);
    }

    /**
     * Drops any pending countdown tick so countdownRunnable does not run against this activity's
     * views after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
        }
    }

    /**
     * The three trimmed values are read on every click, including the eye toggles, which ignore
     * them; surrounding spaces are therefore never part of what is checked or sent.
     */
    @Override
    public void onClick(View v) {
        String phone = this.phoneEdit.getText().toString().trim();
        String verificationCode = verificationCodeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_verification_code:
                // Only the length is checked: any 11-character trimmed string passes, while a
                // 10-digit entry shows the invalid-phone toast, focuses the field and starts no
                // countdown.
                if (phone.length() != 11) {
                    XLTToast.makeText(this, R.string.login_error_invalid_phone).show();
                    phoneEdit.requestFocus();
                    return;
                }
                // The button is disabled and the countdown started before the server answers, so
                // repeated taps cannot send a second request while one is pending.
                verificationCodeButton.setEnabled(false);
                countdownSeconds = 60;
                handler.postDelayed(countdownRunnable, 1000);
                // Nothing is done on success: the countdown already running keeps the button
                // locked until it expires.
                AccountManager.sendSmsCode(phone, 1, new ResponseCallback() {

                    @Override
                    public void onResponse(Object response, ServerError error) {
                        onVerificationCodeResult((ObjectCode) response, error);
                    }

                    public void onVerificationCodeResult(ObjectCode response, ServerError error) {
                        if (error != null) {
                            // On failure the countdown is cancelled and the button restored at
                            // once, so the user can retry without waiting out the 60 seconds.
                            handler.removeCallbacks(countdownRunnable);
                            verificationCodeButton.setEnabled(true);
                            verificationCodeButton.setText(R.string.login_get_sms_code);
                            XLTToast.makeText(RegisterActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.tv_login_next:
                // Checks stop at the first failure, which shows its toast and focuses that field:
                // empty phone, phone length not 11, code shorter than 4, empty password, password
                // outside 6 to 16 characters, then a confirmation mismatch.
                if (TextUtils.isEmpty(phone)) {
                    XLTToast.makeText(this, R.string.login_error_empty_phone).show();
                    phoneEdit.requestFocus();
                    return;
                } else if (phone.length() != 11) {
                    XLTToast.makeText(this, R.string.login_error_invalid_phone).show();
                    phoneEdit.requestFocus();
                    return;
                } else if (verificationCode.length() < 4) {
                    XLTToast.makeText(this, R.string.login_prompt_sms_code).show();
                    verificationCodeEdit.requestFocus();
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    XLTToast.makeText(this, R.string.login_error_empty_password).show();
                    passwordEdit.requestFocus();
                    return;
                } else if (password.length() < 6 || password.length() > 16) {
                    XLTToast.makeText(this, R.string.login_error_invalid_password).show();
                    passwordEdit.requestFocus();
                    return;
                }
                // The confirmation is trimmed like the password, so " abc123" and "abc123 " match.
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                if (!password.equals(confirmPassword)) {
                    XLTToast.makeText(this, R.string.login_error_different_password).show();
                    confirmPasswordEdit.requestFocus();
                    return;
                }
                // Hides the keyboard before the progress indicator appears.
                hideSoftInput(v);

                //注册
                showProgress(R.string.main_processing);
                // The trimmed phone, password and code are sent; the confirmation is only compared
                // locally.
                AccountManager.register(phone, password, verificationCode, new ResponseCallback() {

                    @Override
                    public void onResponse(Object response, ServerError error) {
                        onRegisterResult((ObjectCode) response, error);
                    }

                    public void onRegisterResult(ObjectCode response, ServerError error) {
                        // Progress is hidden on both outcomes, before either finishing or showing
                        // the server's message.
                        hideProgress();
                        if (error == null) {
                            Intent data = new Intent();
                            // An empty Intent with RESULT_OK is all the caller receives; the phone
                            // and password are not passed back.
                            RegisterActivity.this.setResult(Activity.RESULT_OK, data);
                            finish();
                        } else {
                            XLTToast.makeText(RegisterActivity.this, error.getMessage()).show();
                        }
                    }
                });
                break;
            case R.id.layout_eye:
                // Flipping first and then branching on the new value means the first click reveals
                // the password.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordEyeIcon.setImageResource(R.mipmap.eye_open);
                    // Plain TYPE_CLASS_TEXT shows the characters; adding
                    // TYPE_TEXT_VARIATION_PASSWORD below masks them again.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Puts the cursor back at the end of the text after the input type change.
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else {
                    passwordEyeIcon.setImageResource(R.mipmap.eye_close);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;
            case R.id.layout_eye_confirm:
                // Same toggle for the confirmation field, with its own flag and icon so the two
                // fields switch independently.
                confirmPasswordVisible = !confirmPasswordVisible;
                if (confirmPasswordVisible) {
                    confirmPasswordEyeIcon.setImageResource(R.mipmap.eye_open);
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
                } else {
                    confirmPasswordEyeIcon.setImageResource(R.mipmap.eye_close);
                    confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
                }
                break;

        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.register;
    }

}
