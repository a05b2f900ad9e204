/*
 * Previews a circle's generated e-book in a web view. start() passes a GenerateEBookData extra;
 * onCreate binds the views, reads the extra and, when the book has topics, loads a server page
 * built from AppConfig.BASE_URL and the circle id. With no topics it shows a no-picture panel
 * whose OK button opens the circle's photo browser and closes this page. The share menu builds the
 * same page URL with a sign flag and hands it, with the share title and text, to SocialActivity.
 */
package com.fentelin.organ.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fentelin.base.util.XLTToast;
import com.fentelin.organ.BaseWebViewActivity;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.user.GenerateEBookData;
import com.fentelin.organ.ui.feed.SocialActivity;
import com.fentelin.organ.ui.feed.image.AllPicBrowserActivity;

import java.io.Serializable;

public class PreviewEBookWebActivity extends BaseWebViewActivity implements View.OnClickListener {
    /**
     * The %d is filled with the circle id, and the result is appended to AppConfig.BASE_URL for
     * both viewing and sharing.
     */
    private static final String EBOOK_URL_FORMAT = "h5.php?mod=show_ebook&cmdcode=134&circle_id=%d";

    private GenerateEBookData ebookData = null;
    private View loadingView;
    private LinearLayout noPictureLayout;
    private Button okButton;

    /**
     * A null ebook starts nothing, and NO_ANIMATION suppresses the window transition when this
     * page opens.
     */
    public static void start(Context context, GenerateEBookData ebook) {
        if (ebook != null) {
            Intent intent = new Intent(context, PreviewEBookWebActivity.class);
            intent.putExtra("ebook", ebook);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_ebook_web);
        initViews();
        loadEbookData();
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_book_share;
    }

    private void initViews() {
        loadingView = findViewById(R.id.wb_loading);
        noPictureLayout = (LinearLayout) findViewById(R.id.layout_no_picture);
        okButton = (Button) findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);
        findViewById(R.id.loading_container).setVisibility(View.GONE);
    }

    private void loadEbookData() {
        Intent intent = getIntent();
        Serializable extra = intent.getSerializableExtra("ebook");
        // instanceof is already false for null, so anything other than a GenerateEBookData goes to
        // the else branch.
        if (extra != null && extra instanceof GenerateEBookData) {
            ebookData = (GenerateEBookData) extra;
            showEbookContent();
        } else {
            handleReload(0);
        }
    }

    private void handleReload(int action) {
    }

    private void showEbookContent() {
        // A topicscount of zero or less shows the no-picture panel and OK button instead of
        // loading the page.
        if (ebookData != null && ebookData.topicscount > 0) {
            loadingView.setVisibility(View.VISIBLE);
            noPictureLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
            webContentView.setVisibility(View.VISIBLE);
            String url = com.fentelin.base.AppConfig.BASE_URL
                    + String.format(EBOOK_URL_FORMAT, ebookData.circleId);
            // The web view is set up through the base class before the URL is loaded.
            prepareWebView(this, url);
            webView.loadUrl(url);
        } else {
            noPictureLayout.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
            webContentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                if (ebookData != null) {
                    PostToParam param = new PostToParam();
                    param.circleId = ebookData.circleId;
                    param.circleType = ebookData.circleType;
                    param.name = ebookData.circleName;
                    param.mediaType = 3;
                    AllPicBrowserActivity.start(this, param);
                    // Finishing here keeps this empty preview off the back stack once the photo
                    // browser is open.
                    finish();
                }
                break;
            case R.id.empty_action:
            case R.id.btn_reload:
                handleReload(0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onShareSelected(MenuItem item) {
        if (ebookData != null && ebookData.topicscount > 0) {
            // A circle id of 0 is rejected with an error toast rather than shared.
            if (ebookData.circleId == 0) {
                XLTToast.makeText(this, "数据错误").show();
            } else {
                // For example, circleId 42 gives
                // BASE_URL + "h5.php?mod=show_ebook&cmdcode=134&circle_id=42&sign=1".
                String shareUrl = com.fentelin.base.AppConfig.BASE_URL
                        + String.format(EBOOK_URL_FORMAT, ebookData.circleId) + "&sign=1";
                SocialActivity.start(this, ebookData.sharetitle, ebookData.sharecontent, shareUrl, -1);
            }
        } else {
            // Reached when there is no ebook data or it has no topics.
            XLTToast.makeText(this, "没有上传照片，不能分享").show();
        }
    }

}
