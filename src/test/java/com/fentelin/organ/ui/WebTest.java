/*
 * Exercises the app's web screens from the page side. Tests call the JsBridge object that a
 * WebView exposes as "organ", the way page scripts do, and then check which screen starts and with
 * what extras. The first test follows one flow through a help article, the shop tab's ad, the
 * e-book preview, ordering, sharing, the empty-preview note, and the chat and close actions. The
 * second drives the page-jump dialog and the filter popup directly. A new TestBackend is made for
 * each test and stopped after it.
 */
package com.fentelin.organ.ui;

import java.util.Arrays;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentelin.base.AppConfig;
import com.fentelin.base.TestBackend;
import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.shop.BookOrderInfo;
import com.fentelin.organ.ui.feed.SocialActivity;
import com.fentelin.organ.ui.feed.image.AllPicBrowserActivity;
import com.fentelin.organ.ui.shop.ConfirmNoDetailOrderActivity;
import com.fentelin.organ.ui.user.PreviewEBookWebActivity;
import com.fentelin.organ.widget.dialog.FilterPopup;
import com.fentelin.organ.widget.dialog.FilterPopup.FilterPopupBean;
import com.fentelin.organ.widget.dialog.PDFJumpDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Intent started(Activity from, Class<?> target) {
        // Starts may be posted to the main looper, so it is drained before the intent is read; the
        // intent is consumed, so each call must match the next screen started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    private static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.web_view);
    }

    /** Calls the app as the page's buttons do: organ.onAppFunc(JSON.stringify({action:a, para:JSON.stringify(p)})). */
    private static void press(Activity page, int action, Map<String, ?> para) {
        // The bridge object is taken from the WebView's registered JavaScript interfaces under the
        // name the page scripts use.
        JsBridge organ = (JsBridge) shadowOf(web(page)).getJavascriptInterface("organ");
        // para is nested as a JSON string, not as an object: action 5 with an empty para gives
        // {"action":5,"para":"{}"}, though the outer key order may vary.
        organ.onAppFunc(new JSONObject(map("action", action, "para", new JSONObject(para).toString())).toString());
    }

    /**
     * Takes alternating keys and values; keys must be strings, and an odd count throws on the
     * missing value.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesOrderPreviewShareChatAndCloseThroughTheBridge() {
        backend.login("13800000001", "secret1");
        backend.completeProfile();
        backend.createApp("2");
        Circles.Circle circle = backend.server.circles().circle(3004);
        // The circle's e-book page; shareurl below is this with &sign=1 appended, and viewurl is
        // the plain one.
        String book = AppConfig.BASE_URL + "h5.php?mod=show_ebook&cmdcode=134&circle_id=" + circle.circle_id;
        String title = circle.circle_name + " · 成长书";

        // a help article, started as the help list starts it
        Activity helpList = Robolectric.buildActivity(Activity.class).setup().get();
        // The help list passes a relative path with true, and the page loads it under URL_PREFIX.
        WebViewActivity.start(helpList, "my.php?mod=helpinfo&aid=1", true);
        WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class,
                started(helpList, WebViewActivity.class)).setup().get();
        assertEquals(AppConfig.URL_PREFIX + "my.php?mod=helpinfo&aid=1", shadowOf(web(help)).getLastLoadedUrl());

        // the shop tab's first ad opens the e-book page of a circle
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_bottom_shop).performClick();
        final ViewPager ads = (ViewPager) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_shop)
                .getView().findViewById(R.id.advertisement_pager);
        // The ad pager's pages come from the server, so the click waits until at least one is
        // attached.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ads.getChildCount() > 0;
            }
        });
        ads.getChildAt(0).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                started(main, WebViewActivity.class)).setup().get();
        assertEquals(book, shadowOf(web(page)).getLastLoadedUrl());

        // the page's preview of the circle with one picture post: the book page and its share menu
        Map<String, Object> ebook = map("circleId", circle.circle_id,
                "circleName", circle.circle_name, "circleType", circle.circle_type, "baobaouid", 0,
                "topicscount", 1, "sharetitle", title, "sharecontent", "共1篇图文",
                "shareurl", book + "&sign=1", "viewurl", book);
        // Action 2 previews the circle's book; with topicscount 1 it opens the book page, whose
        // share menu uses shareurl and sharetitle.
        press(page, 2, ebook);
        PreviewEBookWebActivity preview = Robolectric.buildActivity(PreviewEBookWebActivity.class,
                started(page, PreviewEBookWebActivity.class)).setup().get();
        assertEquals(book, shadowOf(web(preview)).getLastLoadedUrl());
        shadowOf(preview).clickMenuItem(R.id.menu_share);
        Intent share = started(preview, SocialActivity.class);
        assertEquals(book + "&sign=1", share.getStringExtra(SocialActivity.EXTRA_URL));
        assertEquals(title, share.getStringExtra(SocialActivity.EXTRA_TITLE));

        // the book page's order and share buttons
        press(preview, 1, map("packagelabel", "qy", "price", 68, "circle_id", circle.circle_id, "number", 1));
        BookOrderInfo order = (BookOrderInfo) started(preview, ConfirmNoDetailOrderActivity.class)
                .getSerializableExtra(ConfirmNoDetailOrderActivity.EXTRA_BOOK_ORDER);
        assertEquals("轻盈版", order.name);
        assertEquals(68, order.price, 0);
        assertEquals(circle.circle_id, order.circle_id);
        // Action 3 shares straight away, carrying the share type, and the circle id as the share
        // id.
        press(preview, 3, map("shareurl", book + "&sign=1", "sharetitle", title, "sharecontent", "共1篇图文",
                "shareid", circle.circle_id, "sharetype", 1));
        share = started(preview, SocialActivity.class);
        assertEquals(book + "&sign=1", share.getStringExtra(SocialActivity.EXTRA_URL));
        assertEquals(1, share.getIntExtra(SocialActivity.EXTRA_SHARE_TYPE, 0));
        assertEquals(circle.circle_id, share.getLongExtra(SocialActivity.EXTRA_SHARE_ID, 0));

        // without pictures: the note, whose button opens the circle's pictures and closes the preview
        ebook.put("topicscount", 0);
        press(page, 2, ebook);
        PreviewEBookWebActivity empty = Robolectric.buildActivity(PreviewEBookWebActivity.class,
                started(page, PreviewEBookWebActivity.class)).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_no_picture).getVisibility());
        // The note's button opens the circle's pictures with a PostToParam for that circle and
        // finishes the preview.
        empty.findViewById(R.id.bt_ok).performClick();
        PostToParam pictures = started(empty, AllPicBrowserActivity.class).getParcelableExtra("key_post_to");
        assertEquals(circle.circle_id, pictures.circleId);
        assertTrue(empty.isFinishing());

        // the article's QQ chat with no QQ installed, then its close button
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        press(help, 4, map("qq", "800012345"));
        assertEquals("您还没安装手机QQ，请电话联系4000000000", ShadowToast.getTextOfLatestToast().trim());
        // Action 5 closes the page and takes an empty para.
        press(help, 5, map());
        assertTrue(help.isFinishing());
    }

    private static FilterPopupBean grade(final String title) {
        // Only getTitle is overridden; the popup shows this title in each row.
        return new FilterPopupBean() {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    @Test
    public void pageJumpDialogHandsTheTypedPageOnAndFilterPopupMarksThePickedItem() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentManager fragments = host.getFragmentManager();
        // the dialog passes the raw text and closes; a reader of 10 pages refuses an empty or other number
        final List<Integer> jumped = new ArrayList<Integer>();
        // The dialog hands on whatever text was typed, and the listener keeps only pages 1 to 10,
        // so "" (read as 0) and "11" are dropped and only 7 remains.
        for (String typed : new String[]{"7", "", "11"}) {
            PDFJumpDialog jump = new PDFJumpDialog();
            jump.setTipsPage("共10页，请输入页码");
            jump.setOnClickConfirmListener(new PDFJumpDialog.OnClickConfirmListener() {
                @Override
                public void onClick(View view, String input) {
                    int page = input.isEmpty() ? 0 : Integer.parseInt(input);
                    if (page >= 1 && page <= 10) {
                        jumped.add(page);
                    }
                }
            });
            // Showing and dismissing are fragment transactions; they are executed at once here so
            // the view can be read and the dialog's removal checked.
            jump.show(fragments, "jump");
            fragments.executePendingTransactions();
            assertEquals("共10页，请输入页码", text(jump.getView(), R.id.tv_page_tips));
            ((EditText) jump.getView().findViewById(R.id.et_input)).setText(typed);
            jump.getView().findViewById(R.id.tv_confirm).performClick();
            fragments.executePendingTransactions();
            // The dialog closes after confirm whatever the input, which leaves the range check to
            // the listener.
            assertNull(fragments.findFragmentByTag("jump"));
        }
        assertEquals(Arrays.asList(7), jumped);

        // a list of grades with the first marked; picking the third marks it instead and closes
        FilterPopup<FilterPopupBean> popup = new FilterPopup<FilterPopupBean>(host,
                new ArrayList<FilterPopupBean>(Arrays.asList(grade("全部"), grade("小班"), grade("中班"))), 0);
        final int[] picked = {-1};
        popup.setOnPopupItemClickListener(new FilterPopup.OnPopupItemClickListener() {
            @Override
            public void popupItemClickListener(View parent, View view, int position) {
                picked[0] = position;
            }
        });
        popup.showAsDropDown(host.getWindow().getDecorView());
        assertTrue(popup.isShowing());
        // The popup's content is a ScrollView wrapping one group that holds one row per item, in
        // list order.
        ViewGroup rows = (ViewGroup) ((ScrollView) popup.getContentView()).getChildAt(0);
        assertEquals("中班", text(rows.getChildAt(2), R.id.tv_name));
        assertTrue(rows.getChildAt(0).findViewById(R.id.tv_name).isSelected());
        // A click on a row's content area reports its position, moves the mark from row 0 to row
        // 2, and dismisses the popup.
        rows.getChildAt(2).findViewById(R.id.rl_content).performClick();
        assertEquals(2, picked[0]);
        assertTrue(rows.getChildAt(2).findViewById(R.id.tv_name).isSelected());
        assertEquals(View.VISIBLE, rows.getChildAt(2).findViewById(R.id.iv_selected).getVisibility());
        assertFalse(rows.getChildAt(0).findViewById(R.id.tv_name).isSelected());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        assertFalse(popup.isShowing());
    }
}
