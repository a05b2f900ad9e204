/*
 * Shows an invitation dialog that lets the signed-in user share their invite code through WeChat
 * chat, QQ or SMS. onCreate registers the WeChat API and creates the QQ Tencent instance from the
 * app ids in AccountManager, and the share methods later use both. onCreateView fills in the
 * invite code and formats the content text with the app name. Each share row and the close icon go
 * through onClick, which starts the chosen share and then dismisses the dialog. All three share
 * paths read the current user's invite code and name from AccountManager.getUserInfo2() at the
 * moment of the tap.
 */
package com.fentelin.organ.widget.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentelin.base.BaseConfig;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.R;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class InviteFriendDialog extends DialogFragment implements View.OnClickListener{
	private IWXAPI api;
	private Tencent mTencent;
	private TextView tv_invite_code;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses the InviteDialog style instead of the default dialog theme; the content view still
		// comes from onCreateView.
		return new Dialog(getContext(), R.style.InviteDialog);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registration happens once here, before any sendReq call made by inviteByWechat.
		api = WXAPIFactory.createWXAPI(getContext(), AccountManager.wxAppId, true);
		api.registerApp(AccountManager.wxAppId);
		
		mTencent = Tencent.createInstance(AccountManager.qqAppId, getContext());
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_invite_friend, container, false);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
		tv_invite_code = (TextView) view.findViewById(R.id.tv_invite_code);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		LinearLayout ll_invite_wechat = (LinearLayout) view.findViewById(R.id.ll_invite_wechat);
		LinearLayout ll_invite_QQ = (LinearLayout) view.findViewById(R.id.ll_invite_QQ);
		LinearLayout ll_invite_phone = (LinearLayout) view.findViewById(R.id.ll_invite_phone);
		
		iv_close.setOnClickListener(this);
		tv_invite_code.setText(AccountManager.getUserInfo2().app_cur.invitecode);
		// The layout's content text is used as a format pattern, and the app name fills its
		// placeholder.
		tv_content.setText(String.format(tv_content.getText().toString(), getResources().getString(R.string.app_name)));
		
		ll_invite_wechat.setOnClickListener(this);
		ll_invite_QQ.setOnClickListener(this);
		ll_invite_phone.setOnClickListener(this);
		
		return view;
	}
	
	/**
	 * Writes straight to the view, so it has an effect only after onCreateView has run. If
	 * onCreateView runs again, the text goes back to the account's code.
	 */
	public void setInviteCode(String inviteCode){
		tv_invite_code.setText(inviteCode);
	}
	
	@Override
	public void onClick(View v){
		// Every share option dismisses the dialog as soon as the share call returns, whether or
		// not the share went through.
		switch (v.getId()) {
		case R.id.ll_invite_wechat:
			inviteByWechat();
			dismiss();
			break;
		case R.id.ll_invite_QQ:
			inviteByQQ();
			dismiss();
			break;
		case R.id.ll_invite_phone:
			inviteBySms();
			dismiss();
			break;
		case R.id.iv_close:
			dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Listener passed to the QQ share. The JSON completion forwards to doComplete; the error,
	 * cancel and Object completion callbacks do nothing.
	 */
	private class BaseUiListener implements IUiListener {

        public void onComplete(JSONObject response) {
            doComplete(response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }

		@Override
		public void onComplete(Object o) {
		}
    }
	
	private void inviteByWechat(){
		WXTextObject contentObj = new WXTextObject();
		contentObj.text = getString(R.string.circle_invite_context,AccountManager.getUserInfo2().app_cur.invitecode,getString(R.string.circle_download_lsg_url));

		// The message carries a webpage object, so WeChat shows a link card that points to the
		// download URL. The title, description and launcher-icon thumbnail set below appear on
		// that card.
		WXWebpageObject articleObj = new WXWebpageObject();
		articleObj.webpageUrl = getString(R.string.circle_download_lsg_url);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = articleObj;
		// The title is the invite-code label string followed directly by the code.
		msg.title = String.format("%s%s", getString(R.string.circle_invite_code),AccountManager.getUserInfo2().app_cur.invitecode);
		// Falls back to the literal "TA" when the user has no real name, so the description always
		// has a name to format in.
		String name = AccountManager.getUserInfo2().realname == null ? "TA" : AccountManager.getUserInfo2().realname;
		msg.description = getString(R.string.circle_invite_description,name);
		msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id that labels this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneSession sends the message to a chat.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	private void inviteByQQ(){
        final Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE,String.format("%s%s", getString(R.string.circle_invite_code),AccountManager.getUserInfo2().app_cur.invitecode));
        String name = AccountManager.getUserInfo2().realname == null ? "TA" : AccountManager.getUserInfo2().realname;
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  getString(R.string.circle_invite_description,name));
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, getString(R.string.circle_download_lsg_url));
        // The thumbnail is a remote URL, built by appending the icon path string resource to the
        // configured resource base URL.
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, BaseConfig.resourceBaseUrl+getString(R.string.circle_logo_icon));
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
        // The SDK needs the hosting activity to open QQ, and the listener receives the share
        // result.
        mTencent.shareToQQ(getActivity(), params, new BaseUiListener());
	}
	
	private void inviteBySms(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The SMS body is the same invite text built for the WeChat text object: invite code plus
		// download URL.
		intent.putExtra("sms_body", getString(R.string.circle_invite_context,AccountManager.getUserInfo2().app_cur.invitecode,getString(R.string.circle_download_lsg_url))); 
		// This type targets the SMS composer. If no app handles it, startActivity throws
		// ActivityNotFoundException, which is caught below and shown as a toast.
		intent.setType("vnd.android-dir/mms-sms");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			XLTToast.makeText(getActivity(), "没有可以发短信的应用").show();
		}
	}
}
