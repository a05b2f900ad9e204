/*
 * Lets the user join an app by typing an invite code. The join button checks the code and sends it
 * through OrganApi.joinApp under a progress dialog. On success it merges the returned app list and
 * current app into the stored login response, then returns RESULT_OK and closes. On an error the
 * screen stays open and shows the server message if there is one.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.RspAttentionUserApp;
import com.fentelin.organ.util.AppManager;

/**
 * 用邀请码加入专属应用。成功后更新登录信息中的应用列表和当前应用，RESULT_OK 并关闭。
 */
public class AttentionUserAppActivity extends BaseCompatActivity implements View.OnClickListener {

    private EditText inviteCodeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_user_app);
        inviteCodeEdit = (EditText) findViewById(R.id.et_attention_app_invite_code);
        findViewById(R.id.btn_attention_app_join).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_attention_app_join) {
            join(v);
        }
    }

    private void join(View v) {
        // Spaces at both ends are trimmed, so a code made only of blanks counts as empty and is
        // rejected before any request.
        String code = inviteCodeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            XLTToast.makeText(this, R.string.attention_user_app_error_empty_code).show();
            inviteCodeEdit.requestFocus();
            return;
        }
        hideSoftInput(v);
        showProgress(R.string.attention_user_app_processing);
        OrganApi.joinApp(code, new ResponseCallback<RspAttentionUserApp>() {
            @Override
            public void onResponse(RspAttentionUserApp response, ServerError error) {
                // The progress dialog is hidden first on every outcome, success or error.
                hideProgress();
                if (error == null) {
                    onJoined(response);
                } else if (!TextUtils.isEmpty(error.getMessage())) {
                    XLTToast.makeText(AttentionUserAppActivity.this, error.getMessage()).show();
                }
            }
        });
    }

    private void onJoined(RspAttentionUserApp response) {
        RspLogin login = AccountManager.getLoginResponse();
        // If the response, the saved login or its member is missing, nothing is stored, but the
        // join is still reported as successful and the screen still closes.
        if (response != null && login != null && login.member != null) {
            // A null app_list keeps the member's old list instead of clearing it.
            if (response.app_list != null) {
                login.member.app_list = response.app_list;
            }
            if (response.app_cur != null) {
                // updateAppInfo 会一并保存登录信息
                AppManager.getInstance().updateAppInfo(response.app_cur);
            } else {
                // The app_list change above was made in place on the login object, and
                // updateAppInfo is not called on this branch, so the login is saved here.
                AccountManager.saveLoginResponse(login);
            }
        }
        XLTToast.makeText(this, R.string.attention_user_app_success).show();
        // An empty Intent is set so callers get RESULT_OK with non-null data.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected int getTitleResId() {
        return R.string.attention_user_app_title;
    }
}
