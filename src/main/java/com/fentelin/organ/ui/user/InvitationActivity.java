/*
 * Shows the invite-user screen and makes this activity the click listener of its four invite rows:
 * phone, QQ, WeChat and Weibo. Every tap on those rows arrives at the single onClick below, which
 * switches on the clicked view's id.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;

public class InvitationActivity extends BaseCompatActivity implements View.OnClickListener {
    private LinearLayout phoneLayout;
    private LinearLayout qqLayout;
    private LinearLayout wechatLayout;
    private LinearLayout weiboLayout;

    /**
     * 启动邀请用户页面
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InvitationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        // Must run after setContentView, since the rows are looked up in that layout.
        initViews();
    }

    /**
     * Each id must exist in activity_invitation; a missing one gives null, and the
     * setOnClickListener call below would then throw.
     */
    private void initViews() {
        phoneLayout = (LinearLayout) findViewById(R.id.ll_invite_phone);
        qqLayout = (LinearLayout) findViewById(R.id.ll_invite_QQ);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_invite_wechat);
        weiboLayout = (LinearLayout) findViewById(R.id.ll_invite_weibo);

        phoneLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All four rows share this handler, and the case is chosen by each row's layout id.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected int getTitleResId() {
        return R.string.mine_invite_title;
    }
}
