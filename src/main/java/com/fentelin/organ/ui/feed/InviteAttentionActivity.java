/*
 * Shows the invite code of the user's current application and opens InviteFriendDialog so it can
 * be sent. On first creation the dialog opens by itself through onClick(null); when the screen is
 * recreated from saved state it is not opened again, so no second dialog appears.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentelin.base.server.AccountManager;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.widget.dialog.InviteFriendDialog;

/**
 * 邀请加入当前专属应用：显示邀请码，经 InviteFriendDialog 用微信、QQ 或短信发出。
 */
public class InviteAttentionActivity extends BaseCompatActivity implements View.OnClickListener {

    public static void start(Context context, long appboxId) {
        Intent intent = new Intent(context, InviteAttentionActivity.class);
        intent.putExtra("appboxId", appboxId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_attention);
        ((TextView) findViewById(R.id.tv_invite_attention_code)).setText(
                AccountManager.getUserInfo2().getCurrentApplication().invitecode);
        findViewById(R.id.btn_invite_attention).setOnClickListener(this);
        // savedInstanceState is null only on first creation, so a screen that is rotated or
        // restored does not open the dialog again.
        if (savedInstanceState == null) {
            onClick(null);
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.invite_attention_title;
    }

    @Override
    public void onClick(View v) {
        // The view argument is ignored, which lets onCreate pass null; the dialog opens only while
        // app_cur is set.
        if (AccountManager.getUserInfo2().app_cur != null) {
            new InviteFriendDialog().show(getSupportFragmentManager(), "invite");
        }
    }
}
