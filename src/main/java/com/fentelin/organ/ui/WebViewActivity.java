/*
 * Screen that loads a page into the inherited WebView, given either a plain URL or a URL plus a
 * post context. The URL and options travel as intent extras set by the two start methods and are
 * read back in loadIntentUrl. That method also hands the post context to the inherited jsBridge so
 * that page actions can use it.
 */
package com.fentelin.organ.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.WebSettings;

import com.fentelin.base.AppConfig;
import com.fentelin.organ.BaseWebViewActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.feed.PostToParam;

public class WebViewActivity extends BaseWebViewActivity {

    public static final String EXTRA_LOAD_URL = "load_url";
    public static final String EXTRA_IS_NEED_PREFIX = "is_need_prefix";
    public static final String EXTRA_POST_PARAM = "post_param";

    private PostToParam postParam;

    /**
     * needPrefix true makes loadIntentUrl put AppConfig.URL_PREFIX in front of url.
     */
    public static void start(Context context, String url, boolean needPrefix) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_LOAD_URL, url);
        intent.putExtra(EXTRA_IS_NEED_PREFIX, needPrefix);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * No prefix extra is set here, so it reads as false; relative paths still get the prefix
     * through the "http" check.
     */
    public static void start(Context context, String url, PostToParam param) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_LOAD_URL, url);
        intent.putExtra(EXTRA_POST_PARAM, param);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view2);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);//可任意比例缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //自适应屏幕
        // With the wide viewport, overview mode zooms out so a wide page fits the screen width
        // when loaded.
        webSettings.setLoadWithOverviewMode(true);
        loadIntentUrl();
    }

    protected void loadIntentUrl() {
        // Writes the inherited needPrefix and url fields.
        needPrefix = getIntent().getBooleanExtra(EXTRA_IS_NEED_PREFIX, false);
        url = getIntent().getStringExtra(EXTRA_LOAD_URL);
        if (needPrefix) {
            url = AppConfig.URL_PREFIX + url;
        }
        // Any URL not beginning with "http" gets the prefix, so "page/a.html" with needPrefix
        // false still loads as URL_PREFIX + "page/a.html".
        if (!url.startsWith("http"))
            url = AppConfig.URL_PREFIX + url;
        Parcelable parcelableExtra = getIntent().getParcelableExtra(EXTRA_POST_PARAM);
        if (parcelableExtra != null && parcelableExtra instanceof PostToParam) {
            postParam = (PostToParam) parcelableExtra;
            // The provider is attached only if the base class has already created jsBridge; it
            // returns the same postParam on every call.
            if (postParam != null && jsBridge != null) {
                jsBridge.setParamProvider(new JsBridge.ParamProvider() {
                    @Override
                    public PostToParam getPostParam() {
                        return postParam;
                    }
                });
            }
        }
        // The web view is prepared with the final URL before that URL is loaded.
        prepareWebView(this, url);
        webView.loadUrl(url);
    }
}
