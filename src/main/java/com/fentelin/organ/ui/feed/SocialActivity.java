/*
 * Share screen for a post or any link. The static start overloads pack title, text, URL, display
 * type, share type and id into an intent through newIntent; the Feeds overload also builds the H5
 * topic URL and adds circle id, tid and the first remote image. onCreate reads these back and sets
 * up the WeChat and QQ SDK objects. Each button sends through its SDK, and a successful send goes
 * to onShared, which shows a toast, reports to DiscoverApi.shareCount and closes the screen. The
 * circle option hands off to SocialCircleActivity.
 */
package com.fentelin.organ.ui.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fentelin.base.AppConfig;
import com.fentelin.base.BaseConfig;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseCompatActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.DiscoverApi;
import com.fentelin.organ.server.bean.discovery.ShareParam;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享面板：微信好友、微信朋友圈、QQ，帖子还可以分享到我的圈子。分享发出后计数并关闭。
 */
public class SocialActivity extends BaseCompatActivity implements View.OnClickListener {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_IMAGE = "image";
    // 0 列表，1 操作栏，2 详情，-1 网页
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SHARE_TYPE = "shareType";
    public static final String EXTRA_SHARE_ID = "shareId";
    public static final String EXTRA_CIRCLE_ID = "circleId";
    public static final String EXTRA_TID = "tid";
    /**
     * Sent as ShareParam.platform so shareCount knows which channel was used.
     */
    public static final int PLATFORM_WECHAT = 1;
    public static final int PLATFORM_MOMENTS = 2;
    public static final int PLATFORM_QQ = 3;
    // 微信朋友圈；SendMessageToWX.Req 的替身只定义了 WXSceneSession
    private static final int WX_SCENE_TIMELINE = 1;

    private IWXAPI api;
    private Tencent tencent;
    private String title;
    private String text;
    private String url;
    private String image;
    private long circleId;
    private long tid;
    private int shareType;
    private long shareId;

    /**
     * Title fallback: an untitled post uses its circle name, and an untitled post with no circle
     * name uses the app name.
     */
    public static void start(Context context, Feeds feeds, int type) {
        String title = feeds.title;
        if (TextUtils.isEmpty(title)) {
            title = TextUtils.isEmpty(feeds.circle_name) ? context.getString(R.string.app_name) : feeds.circle_name;
        }
        // The share link is URL_PREFIX plus the H5 topic page for this tid.
        String url = AppConfig.URL_PREFIX + "h5.php?mod=show_topic&tid=" + feeds.tid;
        // 话题的分享类型为 0，id 为 tid
        Intent intent = newIntent(context, title, feeds.content, url, type, 0, feeds.tid);
        intent.putExtra(EXTRA_CIRCLE_ID, feeds.circle_id);
        intent.putExtra(EXTRA_TID, feeds.tid);
        if (feeds.attachinfo != null) {
            for (MediaBean media : feeds.attachinfo) {
                // Only the first image whose URL starts with "http" is passed, so a post that
                // still holds local files passes no image and QQ falls back to the logo.
                if (media != null && media.itype == MediaBean.TYPE_IMAGE && media.genUrl().startsWith("http")) {
                    intent.putExtra(EXTRA_IMAGE, media.genUrl());
                    break;
                }
            }
        }
        context.startActivity(intent);
    }

    /**
     * A plain link has share type 0 and id 0, and no circle id or tid, so the circle option stays
     * hidden.
     */
    public static void start(Context context, String title, String text, String url, int type) {
        start(context, title, text, url, type, 0, 0);
    }

    /**
     * The int shareId is widened to long in newIntent, matching the long read in onCreate.
     */
    public static void start(Context context, String title, String text, String link, int type, int shareType,
            int shareId) {
        context.startActivity(newIntent(context, title, text, link, type, shareType, shareId));
    }

    private static Intent newIntent(Context context, String title, String text, String url, int type,
            int shareType, long shareId) {
        Intent intent = new Intent(context, SocialActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SHARE_TYPE, shareType);
        intent.putExtra(EXTRA_SHARE_ID, shareId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social);
        Intent intent = getIntent();
        title = intent.getStringExtra(EXTRA_TITLE);
        // A missing text becomes "", so the WeChat description and QQ summary are never null.
        text = intent.getStringExtra(EXTRA_TEXT) == null ? "" : intent.getStringExtra(EXTRA_TEXT);
        url = intent.getStringExtra(EXTRA_URL);
        image = intent.getStringExtra(EXTRA_IMAGE);
        circleId = intent.getLongExtra(EXTRA_CIRCLE_ID, 0);
        tid = intent.getLongExtra(EXTRA_TID, 0);
        shareType = intent.getIntExtra(EXTRA_SHARE_TYPE, 0);
        shareId = intent.getLongExtra(EXTRA_SHARE_ID, 0);

        // The app is registered with WeChat here, before any sendReq in shareToWeChat.
        api = WXAPIFactory.createWXAPI(this, AccountManager.wxAppId, true);
        api.registerApp(AccountManager.wxAppId);
        tencent = Tencent.createInstance(AccountManager.qqAppId, this);

        findViewById(R.id.social_wechat).setOnClickListener(this);
        findViewById(R.id.social_moments).setOnClickListener(this);
        findViewById(R.id.social_qq).setOnClickListener(this);
        View circleView = findViewById(R.id.social_circle);
        circleView.setOnClickListener(this);
        // Only posts opened through the Feeds overload carry both a positive circle id and a
        // positive tid.
        circleView.setVisibility(circleId > 0 && tid > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getTitleResId() {
        return R.string.social_title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.social_wechat:
                shareToWeChat(SendMessageToWX.Req.WXSceneSession, PLATFORM_WECHAT);
                break;
            case R.id.social_moments:
                shareToWeChat(WX_SCENE_TIMELINE, PLATFORM_MOMENTS);
                break;
            case R.id.social_qq:
                shareToQQ();
                break;
            case R.id.social_circle:
                SocialCircleActivity.start(this, tid, circleId);
                finish();
                break;
        }
    }

    private void shareToWeChat(int scene, int platform) {
        // Without WeChat installed the screen shows a toast and nothing is counted.
        if (!api.isWXAppInstalled()) {
            XLTToast.makeText(this, R.string.social_wechat_not_installed).show();
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = page;
        msg.title = title;
        msg.description = text;
        // The WeChat thumbnail is always the launcher icon; the image extra is used only for QQ.
        msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current millis serve as the request's transaction tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        // A true result from sendReq is counted as a share at once, without waiting for WeChat's
        // reply.
        if (api.sendReq(req)) {
            onShared(platform);
        } else {
            XLTToast.makeText(this, R.string.social_share_fail).show();
        }
    }

    private void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, text);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
                TextUtils.isEmpty(image) ? BaseConfig.resourceBaseUrl + getString(R.string.circle_logo_icon) : image);
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        // Only onComplete counts and closes; an error shows the SDK's message or a generic
        // failure, and a cancel leaves the screen open.
        tencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object response) {
                onShared(PLATFORM_QQ);
            }

            @Override
            public void onError(UiError error) {
                XLTToast.makeText(SocialActivity.this, error == null || TextUtils.isEmpty(error.errorMessage)
                        ? getString(R.string.social_share_fail) : error.errorMessage).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void onShared(int platform) {
        XLTToast.makeText(this, R.string.social_share_success).show();
        // For a post this is share type 0 with the tid as id, as set in start.
        ShareParam param = new ShareParam(shareType, shareId);
        param.platform = platform;
        // A failed count is only logged; the screen closes at once without waiting for the reply.
        DiscoverApi.shareCount(param, new ResponseCallback<ObjectCode>() {
            @Override
            public void onResponse(ObjectCode response, ServerError error) {
                if (error != null) {
                    AppLogger.d("share count: " + error);
                }
            }
        });
        finish();
    }
}
