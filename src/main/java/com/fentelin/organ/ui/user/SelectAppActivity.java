/*
 * Lets a user either follow an existing app with an invite code or create a private one, and
 * closes with RESULT_OK once either path succeeds. Following runs AttentionUserAppActivity for a
 * result, and its RESULT_OK is passed on. Creation goes through CreateAppActivity.start; its
 * completion arrives as a CreateAppEvent on EventBus, which SelectModelActivity posts after a
 * successful submit. Registration in onCreate and unregistration in onDestroy limit event delivery
 * to this activity's lifetime.
 */
package com.fentelin.organ.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.event.CreateAppEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectAppActivity extends BaseCompatActivity implements View.OnClickListener{
    private static final int REQUEST_CREATE_APP = 312;
    private static final int REQUEST_ATTENTION_APP = 313;
    /**
     * Result extra set to true only when this screen closes because of a CreateAppEvent.
     */
    public static final String INVITE_DIALOG_EXTRA="show_invite_dialog";
    private TextView haveInviteCodeView;
    private TextView createPrivateAppView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app);
        haveInviteCodeView = (TextView) findViewById(R.id.haveInviteCode);
        createPrivateAppView = (TextView) findViewById(R.id.createPrivateApplication);
        haveInviteCodeView.setOnClickListener(this);
        createPrivateAppView.setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.haveInviteCode:
                //关注用户应用
                startActivityForResult(new Intent(this,AttentionUserAppActivity.class),REQUEST_ATTENTION_APP);
                break;
            case R.id.createPrivateApplication:
                //创建私人应用
                CreateAppActivity.start(this);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes share one handling: a RESULT_OK from the child is passed on as an
        // empty RESULT_OK and this activity finishes; any other result leaves it open.
        switch (requestCode){
            case REQUEST_ATTENTION_APP:
            case REQUEST_CREATE_APP:
                if (resultCode==RESULT_OK){
                    Intent intent=new Intent();
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so setResult and finish run there; the true
     * INVITE_DIALOG_EXTRA lets the caller tell the create path from the invite-code path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CreateAppEvent event) {
        Intent intent=new Intent();
        intent.putExtra(INVITE_DIALOG_EXTRA,true);
        setResult(RESULT_OK,intent);
        finish();
    }
}
