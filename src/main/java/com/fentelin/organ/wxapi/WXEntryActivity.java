/*
 * Every launch intent, the first one or a later one, goes to the WeChat SDK's handleIntent, which
 * calls back onReq or onResp on this activity. Every path ends in finish, so the screen never
 * stays open. onResp posts a LoginResultEvent on the default EventBus: filled with the user's data
 * for a successful authorization, and marked as failed otherwise.
 */
package com.fentelin.organ.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fentelin.base.server.AccountManager;
import com.fentelin.organ.model.LoginResultEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat opens this screen with its answer to a login request. It turns the answer into a
 * LoginResultEvent for LoginMainActivity and closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The third argument false turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, AccountManager.wxAppId, false);
        // handleIntent returns false when the intent carries nothing for the SDK, and finishing
        // then avoids an empty screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LoginResultEvent event = new LoginResultEvent();
        event.type = 1;
        // Both conditions must hold: any other response type, or an auth response with any error
        // code such as a user cancel, gives success false and the fixed message.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            event.success = true;
            event.openId = auth.openId;
            event.nickname = auth.nickname;
            event.avatar = auth.avatar;
            event.accessToken = auth.accessToken;
        } else {
            event.message = "微信登录失败";
        }
        // The event is posted before finish and carries no reference to this activity.
        EventBus.getDefault().post(event);
        finish();
    }
}
