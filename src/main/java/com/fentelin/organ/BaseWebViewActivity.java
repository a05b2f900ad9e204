/*
 * Binds web_view and web_content whenever content is set. prepareWebView then enables JavaScript,
 * exposes jsBridge to pages under the name organ, and hides the loading views when a page
 * finishes. prepareWebView stores url but does not load it.
 */
package com.fentelin.organ;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentelin.organ.ui.JsBridge;

/**
 * 网页基类：布局里的 web_view、web_content 在 setContentView 后绑定，网页经 JsBridge 以 "organ" 调用应用。
 */
public class BaseWebViewActivity extends BaseCompatActivity {
    protected WebView webView;
    protected View webContentView;
    /**
     * Built as a field initialiser, so the bridge exists before onCreate runs.
     */
    protected JsBridge jsBridge = new JsBridge(this);
    protected boolean needPrefix;
    protected String url;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        webView = (WebView) findViewById(R.id.web_view);
        webContentView = findViewById(R.id.web_content);
    }

    protected void prepareWebView(Context context, String url) {
        this.url = url;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Both loading views are optional; hideView skips ids that are not in the layout.
                hideView(R.id.loading_container);
                hideView(R.id.wb_loading);
            }
        });
        webView.addJavascriptInterface(jsBridge, "organ");
    }

    private void hideView(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMenuItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            onShareSelected(item);
        }
    }

    protected void onShareSelected(MenuItem item) {
    }
}
