/*
 * Phone-and-password login screen that checks the fields locally, calls
 * AccountManager.loginByPassword, and finishes with RESULT_OK on success. It also opens
 * registration from the menu and the forgot-password screen, ModifyPasswordActivity with type 1,
 * for a result. When either of those returns RESULT_OK, this screen finishes with RESULT_OK plus
 * the extra relogin=1, so the caller can tell that path apart from a direct login. The eye control
 * switches the password between shown and masked.
 */
package com.fentelin.organ.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

/**
 * 登录页面
 */
public class LoginActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Request codes that let onActivityResult tell the registration and password-change results
     * apart from others.
     */
    private static final int REQUEST_REGISTER = 302;
    private static final int REQUEST_MODIFY_PASSWORD = 303;

    private EditText phoneEdit;
    private EditText passwordEdit;
    private ImageView eyeIcon;
    /**
     * Starts as false to match the masked input type the password field begins with.
     */
    private boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        eyeIcon = (ImageView) findViewById(R.id.iv_eye);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's custom login action, or Enter (reported as IME_NULL), submits the
                // form; returning true consumes the event.
                if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
                    login();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.layout_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.layout_eye).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void login() {
        final String phone = phoneEdit.getText().toString();
        final String password = passwordEdit.getText().toString();
        // Checks run in order, and only the first failure shows a toast and moves focus: empty
        // phone, then empty password, then a length outside 6 to 16. For example, "12345" fails on
        // length and "123456" passes. The phone format is not checked.
        if (TextUtils.isEmpty(phone)) {
            XLTToast.makeText(this, R.string.login_error_empty_phone).show();
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            XLTToast.makeText(this, R.string.login_error_empty_password).show();
            passwordEdit.requestFocus();
        } else if (password.length() < 6 || password.length() > 16) {
            XLTToast.makeText(this, R.string.login_error_invalid_password).show();
            passwordEdit.requestFocus();
        } else {
            hideSoftInput(phoneEdit);
            // The progress dialog stays until the callback, which hides it before acting on any
            // outcome.
            showProgress(R.string.login_logining);
            AccountManager.loginByPassword(phone, password, new ResponseCallback<RspLogin>() {
                @Override
                public void onResponse(RspLogin rspLogin, ServerError error) {
                    hideProgress();
                    // Success is judged only by a null error, and rspLogin is not read. The result
                    // intent carries no relogin extra.
                    if (error == null) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (!TextUtils.isEmpty(error.getMessage())) {
                        XLTToast.makeText(LoginActivity.this, error.getMessage()).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_eye:
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    eyeIcon.setImageResource(R.mipmap.eye_open);
                    // Plain text class shows the characters, while the password variation masks
                    // them. setSelection keeps the cursor at the end after the input type changes.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else {
                    eyeIcon.setImageResource(R.mipmap.eye_close);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;
            case R.id.layout_login:
                hideSoftInput(v);
                login();
                break;
            case R.id.tv_forget_password:
                hideSoftInput(v);
                Intent modifyIntent = new Intent(this, ModifyPasswordActivity.class);
                modifyIntent.putExtra(ModifyPasswordActivity.EXTRA_TYPE, 1);
                // Opened for a result so that a successful password change also closes this
                // screen, as handled below.
                startActivityForResult(modifyIntent, REQUEST_MODIFY_PASSWORD);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_REGISTER:
            case REQUEST_MODIFY_PASSWORD:
                // A cancelled or failed result is ignored and the login screen stays open.
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    // Marks the result as coming from registration or a password change, unlike a
                    // direct login, which sends no extra.
                    intent.putExtra("relogin", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.login_phone;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_user_login;
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_login_register:
                // Registration is also opened for a result and is handled through REQUEST_REGISTER
                // below.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(intent, REQUEST_REGISTER);
                break;
        }
    }
}
