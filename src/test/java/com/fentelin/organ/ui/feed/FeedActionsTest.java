/*
 * Exercises post detail, sharing to a circle, and topic search against a fresh stub server from
 * TestBackend. setUp logs one account in, completes its profile, creates an app, and keeps the ids
 * of the app's first two circles: posts go to the class circle and shares go to the brand circle.
 * WXAPIFactory.reset and Tencent.reset clear the share libraries' state before each test, and the
 * share test then expects both apps to be reported as missing. The helpers post through CircleApi
 * and wait on toasts, started intents or list rows, because server calls finish off the main
 * thread.
 */
package com.fentelin.organ.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.TestBackend;
import com.fentelin.base.dao.model.SearchCacheBean;
import com.fentelin.base.server.AccountManager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.SchoolCacheRepo;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.ui.ImageDetailViewerActivity;
import com.fentelin.organ.ui.school.PlayerActivity;
import com.fentelin.organ.ui.user.BrowserActivity;
import com.fentelin.organ.ui.user.ShowPersonalInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Circles;
import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedActionsTest {
    /**
     * The video attachment carries this URL, and the player intent must pass it on unchanged.
     */
    private static final String VIDEO = "http://example.com/v.mp4";
    private TestBackend backend;
    private long classCircle;
    /**
     * The brand circle is the share target and the only circle the share picker lists.
     */
    private long brandCircle;

    @Before
    public void setUp() {
        backend = new TestBackend();
        WXAPIFactory.reset();
        Tencent.reset();
        backend.login("13800000001", "secret1");
        backend.completeProfile();
        backend.createApp("3,5");
        // The order of appCircles is relied on: index 0 is the class circle and index 1 the brand
        // circle, shown later as "班级圈" and "品牌圈".
        List<Circles.Circle> circles = backend.server.circles().appCircles(AccountManager.getUserInfo2().app_cur.appboxid);
        classCircle = circles.get(0).circle_id;
        brandCircle = circles.get(1).circle_id;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Posts to the class circle through the app's API and answers the post as the server has it. */
    private Feeds post(String title) {
        Feeds feeds = new Feeds();
        feeds.circle_id = classCircle;
        feeds.title = title;
        feeds.content = "去公园";
        TestBackend.Answer<Feeds> sent = new TestBackend.Answer<Feeds>();
        // sendFeeds is the direct API call; await must return no error, and the response carries
        // the server's post, including the tid that the share test compares.
        CircleApi.sendFeeds(feeds, sent);
        assertNull(sent.await().error);
        return sent.response;
    }

    private static void waitForToast(final String text) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static Intent started(Activity from, Class<?> target) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The adapter position is turned into a child index by subtracting the first visible position,
     * after populateItems has laid out the rows.
     */
    private static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // The decor view lets an id anywhere in the activity's window be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void postDetailLikesCollectsAndOpensAuthorViewersPicturesAndVideo() throws Exception {
        // a post with two pictures, which the task queue uploads, and a video
        String[] pngs = {
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=",
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="};
        Feeds feeds = new Feeds();
        feeds.circle_id = classCircle;
        feeds.title = "春游";
        feeds.attachinfo = new ArrayList<MediaBean>();
        // Each picture has only a local path, and postFeeds leaves the upload to the task queue,
        // so the test waits for the post to appear on the server rather than for an answer.
        for (int i = 0; i < pngs.length; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), i + ".png");
            Files.write(file.toPath(), Base64.getDecoder().decode(pngs[i]));
            MediaBean picture = new MediaBean();
            picture.localPath = file.getAbsolutePath();
            feeds.attachinfo.add(picture);
        }
        MediaBean video = new MediaBean();
        video.url = VIDEO;
        video.itype = MediaBean.TYPE_VIDEO;
        feeds.attachinfo.add(video);
        CircleApi.postFeeds(feeds);
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.server.circles().posts(classCircle).isEmpty();
            }
        });
        final Circles.Post post = backend.server.circles().posts(classCircle).get(0);
        final long uid = AccountManager.getUserInfo2().uid;

        // The detail screen is given only the circle, tid and guid and loads the post itself; the
        // wait below is for item 0, the post's own row.
        PostToParam param = new PostToParam(0, classCircle, "班级圈");
        param.tid = post.tid;
        param.guid = post.guid;
        final CircleFeedsDetailActivity detail = Robolectric.buildActivity(CircleFeedsDetailActivity.class,
                new Intent().putExtra("key_post_to", param)).setup().get();
        final ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItem(0) != null;
            }
        });
        View header = row(list, 0);
        assertEquals("春游", text(header, R.id.tv_title));

        // like and collect
        header.findViewById(R.id.feeds_like).performClick();
        header.findViewById(R.id.feeds_collect).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post.likes.contains(uid) && post.collects.containsKey(uid);
            }
        });
        // The header is fetched again because the rows were laid out anew; it shows one like and
        // the collected state.
        header = row(list, 0);
        assertEquals("已赞 1", text(header, R.id.feeds_like));
        assertEquals("已收藏", text(header, R.id.feeds_collect));

        // the author
        header.findViewById(R.id.user_logo).performClick();
        // The author's avatar opens the profile screen, which shows the posting account's name.
        ShowPersonalInfoActivity author = Robolectric.buildActivity(ShowPersonalInfoActivity.class,
                started(detail, ShowPersonalInfoActivity.class)).setup().get();
        assertEquals("张三", text(author, R.id.personal_info_name));

        // who viewed it
        header.findViewById(R.id.feeds_view_num).performClick();
        // The viewers screen is keyed by the post's tid; it lists one record, this account, with a
        // view count of 1.
        Intent viewers = started(detail, BrowserActivity.class);
        assertEquals(post.tid, viewers.getLongExtra("tid", 0));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, viewers).setup().get();
        final ListView records = ((PullToRefreshListView) browser.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return records.getAdapter().getCount() == 1;
            }
        });
        assertEquals("张三", text(row(records, 0), R.id.browser_name));
        assertEquals("浏览1次", text(row(records, 0), R.id.browser_count));

        // the pictures in the viewer
        AdapterView<?> grid = (AdapterView<?>) header.findViewById(R.id.feeds_content_gridview);
        // The first picture opens the viewer at "1/2": only the two pictures are paged, even
        // though the grid holds the video at index 2.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent pictures = started(detail, ImageDetailViewerActivity.class);
        final ImageDetailViewerActivity viewer = Robolectric.buildActivity(ImageDetailViewerActivity.class, pictures)
                .setup().get();
        assertEquals("1/2", text(viewer, R.id.tv_picture_preview_title));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        assertEquals("2/2", text(viewer, R.id.tv_picture_preview_title));
        final PhotoView second = (PhotoView) viewer.findViewById(-2);
        // The wait ends once the loader has drawn the second page, so the picture is in the
        // loader's disk cache before the download.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.getDrawable() != null;
            }
        });
        // the picture shown is saved from the loader's disk cache into the pictures folder
        viewer.findViewById(R.id.download).performClick();
        // Exactly one file is saved, and it holds the second picture's bytes, so the download
        // copies the page on screen and not the first one.
        File[] saved = viewer.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Base64.getDecoder().decode(pngs[1]), Files.readAllBytes(saved[0].toPath()));
        // A tap on the photo finishes the viewer.
        second.getOnViewTapListener().onViewTap(second, 10, 10);
        assertTrue(viewer.isFinishing());

        // the video in the player
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(VIDEO, started(detail, PlayerActivity.class).getStringExtra("url"));
    }

    @Test
    public void shareToMyOtherCircleWithACommentWhileWeChatAndQqAreMissing() {
        Feeds feeds = post("春游");
        // A plain Activity is enough to host SocialActivity.start, and the intent it starts is
        // rebuilt into the share screen below.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SocialActivity.start(host, feeds, 2);
        SocialActivity social = Robolectric.buildActivity(SocialActivity.class,
                started(host, SocialActivity.class)).setup().get();
        social.findViewById(R.id.social_wechat).performClick();
        // The WeChat check shows its toast at once, while the QQ toast shows only after a wait.
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        social.findViewById(R.id.social_qq).performClick();
        waitForToast("QQ未安装");

        social.findViewById(R.id.social_circle).performClick();
        final SocialCircleActivity pick = Robolectric.buildActivity(SocialCircleActivity.class,
                started(social, SocialCircleActivity.class)).setup().get();
        final RecyclerView circles = (RecyclerView) pick.findViewById(R.id.recyclerView);
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one circle is offered, the brand circle; the class circle that holds the
                // post is not listed.
                return circles.getChildCount() == 1;
            }
        });
        assertEquals("品牌圈", text(circles.getChildAt(0), R.id.tv_name));
        circles.getChildAt(0).findViewById(R.id.iv_check).performClick();
        ((EditText) pick.findViewById(R.id.et_content)).setText("大家看看");
        // Sending shares the post into the checked circle, with the typed text as its first
        // comment, and the screen finishes after the success toast.
        shadowOf(pick).clickMenuItem(R.id.menu_send);
        waitForToast("分享到圈子成功");
        assertTrue(pick.isFinishing());
        Circles.Post shared = backend.server.circles().posts(brandCircle).get(0);
        assertEquals(feeds.tid, shared.share_tid);
        assertEquals("大家看看", backend.server.circles().comments(shared.tid).get(0).content);
    }

    @Test
    public void searchTopicsByHotWordAndTypedTextWithPagedResultsAndHistory() {
        // 21 posts fill one page of 20 and leave one for the next page, so the paging counts below
        // are exact.
        for (int i = 1; i <= 21; i++) {
            post("春游第" + i + "天");
        }
        final SearchCircleActivity search = Robolectric.buildActivity(SearchCircleActivity.class).setup().get();
        final AdapterView<?> hot = (AdapterView<?>) search.findViewById(R.id.gv_hot);
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return hot.getAdapter().getCount() > 0;
            }
        });
        // Idling lets the grid lay out its children before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idle();
        String word = (String) hot.getAdapter().getItem(0);
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        final PullToRefreshListView results = (PullToRefreshListView) search.findViewById(R.id.pull_refresh_list);
        final ListView resultList = results.getRefreshableView();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resultList.getAdapter().getCount() > 0;
            }
        });
        assertEquals(View.VISIBLE, results.getVisibility());
        // The first hot word's results become visible, and the first title contains that word.
        assertTrue(text(row(resultList, 0), R.id.tv_title).contains(word));

        // a typed search, paged
        ((EditText) search.findViewById(R.id.et_search)).setText("春游");
        search.findViewById(R.id.tv_search).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resultList.getAdapter().getCount() == 20;
            }
        });
        // startRefresh(false) loads the next page, giving 21 rows with "春游第1天", the oldest post,
        // last, since results come newest first.
        results.startRefresh(false);
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resultList.getAdapter().getCount() == 21;
            }
        });
        assertEquals("春游第1天", ((Feeds) resultList.getAdapter().getItem(20)).title);
        // run again, the search starts from its first page
        search.findViewById(R.id.tv_search).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return resultList.getAdapter().getCount() == 20;
            }
        });

        // a result opened
        Feeds first = (Feeds) resultList.getAdapter().getItem(0);
        // Clicking a result's title opens the detail screen with that result's tid.
        row(resultList, 0).findViewById(R.id.tv_title).performClick();
        PostToParam opened = started(search, CircleFeedsDetailActivity.class).getParcelableExtra("key_post_to");
        assertEquals(first.tid, opened.tid);

        // the next search screen shows the typed search in its history, cleared after asking
        SearchCircleActivity again = Robolectric.buildActivity(SearchCircleActivity.class).setup().get();
        ListView history = (ListView) again.findViewById(R.id.list);
        // A new screen reads the history from the cache: row 0 holds the typed search and row 1
        // the clean footer, so running the same typed search twice left a single entry.
        assertEquals("春游", text(row(history, 0), R.id.tv_history));
        row(history, 1).findViewById(R.id.tv_clean).performClick();
        // Idling runs the fragment transaction, so the confirm dialog can be found by its
        // "cleanDialog" tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("cleanDialog");
        assertEquals(again.getString(R.string.dialog_clean_histroy), text(ask.getView(), R.id.tv_msg));
        // Confirming leaves only the footer in the list and removes every stored circle search
        // from SchoolCacheRepo.
        ask.getView().findViewById(R.id.tv_right).performClick();
        assertEquals(1, history.getCount()); // the clean footer alone
        assertTrue(SchoolCacheRepo.getRepository().findSearchByType(SearchCacheBean.TYPE_CIRCLE_SEARCH).isEmpty());
    }
}
