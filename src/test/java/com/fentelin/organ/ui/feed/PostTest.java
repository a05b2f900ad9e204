/*
 * Drives the feed screens under Robolectric against a local TestBackend: posting into an app
 * circle through the task queue, paging feeds and comments, replying and deleting by ownership,
 * and browsing a circle's pictures. Each test logs in, completes a profile and creates an app,
 * seeds posts and comments through CircleApi, then starts screens from the blank `home` activity
 * and builds them from the intent it started. Screens and server change after the calls that
 * trigger them return, so every check polls with TestBackend.waitFor rather than asserting at
 * once. setUp gives each test a fresh backend and tearDown stops it, so no server state crosses
 * tests.
 */
package com.fentelin.organ.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.AppConfig;
import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.server.task.TaskBase;
import com.fentelin.base.widget.CommonAlertDialog;
import com.fentelin.organ.R;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.feed.CommentInfo;
import com.fentelin.organ.server.bean.feed.Feeds;
import com.fentelin.organ.server.bean.feed.MediaBean;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.server.bean.user.RspAttentionUserApp;
import com.fentelin.organ.ui.ImageDetailViewerActivity;
import com.fentelin.organ.ui.feed.image.AllPicBrowserActivity;
import com.fentelin.organ.ui.user.CaptureAndPickActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.emoji.Emojicon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * Owner account of the app in every test; OTHER joins that app by invite code in the detail
     * test, and both use the same password.
     */
    private static final String MOBILE = "13800000001";
    private static final String OTHER = "13800000002";
    private TestBackend backend;
    // the screen the feed screens are started from
    private FragmentActivity home;

    @Before
    public void setUp() {
        backend = new TestBackend();
        // Screens are started from this activity and read back with `started()`, so intents pile
        // up on it in the order the tests start them.
        home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Takes the first circle the server lists for the current app, so a login and createApp must
     * have run first.
     */
    private Circles.Circle appCircle() {
        return backend.server.circles().appCircles(AccountManager.getUserInfo2().app_cur.appboxid).get(0);
    }

    /**
     * Posts through the app's task queue and waits until the stand-in holds the post.
     */
    private Circles.Post send(long circleId, String title, String... pictures) {
        // The title doubles as the content, and each picture becomes a MediaBean carrying only its
        // URL.
        Feeds feeds = new Feeds();
        feeds.circle_id = circleId;
        feeds.title = title;
        feeds.content = title;
        feeds.attachinfo = new ArrayList<MediaBean>();
        for (String url : pictures) {
            MediaBean media = new MediaBean();
            media.url = url;
            feeds.attachinfo.add(media);
        }
        // The returned task id is not needed here; `sent` polls the server until the post has
        // arrived.
        CircleApi.postFeeds(feeds);
        return sent(circleId, title);
    }

    /**
     * Scans every post in the circle and keeps the last title match, since the loop does not
     * break. It returns the server's own post object, so tests that add to its attachinfo change
     * what the server answers later.
     */
    private Circles.Post sent(final long circleId, final String title) {
        final Circles.Post[] found = new Circles.Post[1];
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Circles.Post p : backend.server.circles().posts(circleId)) {
                    if (title.equals(p.title)) {
                        found[0] = p;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Blocks on the answer, so comments are stored in the order this is called and authored by
     * whoever is logged in.
     */
    private static void comment(long tid, String content) {
        TestBackend.Answer<CommentInfo> answer = new TestBackend.Answer<CommentInfo>();
        CircleApi.addComment(new CommentInfo(tid, 0, content), answer);
        answer.await();
    }

    /**
     * Waits for an exact count, so it also confirms a deletion, e.g. waiting for 0 after the only
     * comment is removed.
     */
    private List<Circles.Comment> waitForComments(final long tid, final int count) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.server.circles().comments(tid).size() == count;
            }
        });
        return backend.server.circles().comments(tid);
    }

    /**
     * Idling the main looper lets any queued start run first; each call consumes one intent from
     * `home`.
     */
    private Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Only tid and guid are filled, which is all the detail screens are given here.
     */
    private static PostToParam param(Circles.Post post) {
        PostToParam param = new PostToParam();
        param.tid = post.tid;
        param.guid = post.guid;
        return param;
    }

    private static ListView list(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /**
     * The adapter is checked for null because the screens set it only after their first load.
     */
    private static void waitForRows(final ListView list, final int rows) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    /**
     * The row of the list that shows the post with the title, once its task has the status.
     */
    private static View row(final ListView list, final String title, final int taskStatus) {
        // Polls because a queued post's taskStatus changes as the queue works through it; the
        // first row matching both title and status wins.
        final int[] position = {-1};
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Feeds f = (Feeds) list.getAdapter().getItem(i);
                    if (title.equals(f.title) && f.taskStatus == taskStatus) {
                        position[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        // Builds a new view for that position instead of using a laid-out child, so it reflects
        // the adapter data at this moment.
        return row(list, position[0]);
    }

    /**
     * Posts through the menu and the post type dialog; a photo is taken with CaptureAndPickActivity,
     * a video recorded by the camera app.
     */
    private static void postThroughScreen(CircleFeedsActivity screen, int typeId, String title) {
        // The menu item opens the dialog tagged "post_type", whose buttons pick text, photo or
        // video; the editor is the next activity the feed screen started.
        shadowOf(screen).clickMenuItem(R.id.circle_feeds_menu_post);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("post_type");
        dialog.getDialog().findViewById(typeId).performClick();
        FeedsPostActivity post = Robolectric.buildActivity(FeedsPostActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) post.findViewById(R.id.feeds_post_title)).setText(title);
        // The add button starts CaptureAndPickActivity; its camera button starts a capture whose
        // result is an 8×8 bitmap in the "data" extra, and the picker's own result is then passed
        // back to the editor.
        if (typeId == R.id.main_feeds_photo) {
            post.findViewById(R.id.feeds_post_add).performClick();
            Intent pick = shadowOf(post).getNextStartedActivity();
            CaptureAndPickActivity picker = Robolectric.buildActivity(CaptureAndPickActivity.class, pick).setup().get();
            picker.findViewById(R.id.capture_pick_camera).performClick();
            shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
            shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        } else if (typeId == R.id.main_feeds_video) {
            post.findViewById(R.id.feeds_post_add).performClick();
            Intent camera = shadowOf(post).getNextStartedActivity();
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
            Uri video = Uri.parse("content://media/external/video/media/1");
            shadowOf(post.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[]{0, 0, 0, 24}));
            shadowOf(post).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(video));
        }
        // A text post needs nothing beyond the title before it is sent.
        sendFrom(post);
    }

    private static void sendFrom(FeedsPostActivity post) {
        shadowOf(post).clickMenuItem(R.id.feeds_post_menu_send);
        // The editor must close once sent; the post then goes out through the task queue while the
        // feed screen stays open.
        assertTrue(post.isFinishing());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void confirm() {
        // Confirms whatever dialog opened last, as the delete flows require.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
    }

    private static String shownText(final ListView list) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the first item to exist, as a post given by task id or fetched from
                // the server is not there at once.
                return list.getAdapter() != null && list.getAdapter().getItem(0) != null;
            }
        });
        return ((TextView) row(list, 0).findViewById(R.id.feeds_text_content)).getText().toString();
    }

    @Test
    public void circleFeedsArePagedAndPostsGoOutThroughTheTaskQueue() throws Exception {
        backend.login(MOBILE, "secret1");
        backend.completeProfile();
        backend.createApp("3");
        Circles.Circle circle = appCircle();
        // Twenty-one posts against a page of twenty: the first load shows 20 rows and the next
        // page adds the 21st.
        for (int i = 0; i < 21; i++) {
            send(circle.circle_id, "话题" + i);
        }

        PostToParam param = new PostToParam(0, circle.circle_id, circle.circle_name);
        param.circleType = circle.circle_type;
        CircleFeedsActivity.start(home, param);
        CircleFeedsActivity screen = Robolectric.buildActivity(CircleFeedsActivity.class, started()).setup().get();
        ListView list = list(screen);
        waitForRows(list, 20);
        assertEquals(View.GONE, screen.findViewById(R.id.loading_container).getVisibility());
        ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).startRefresh(false);
        waitForRows(list, 21);

        postThroughScreen(screen, R.id.main_feeds_text, "文字");
        postThroughScreen(screen, R.id.main_feeds_photo, "照片");
        postThroughScreen(screen, R.id.main_feeds_video, "视频");
        // A text post carries no attachment, a photo one upload of itype 0, a video one upload of
        // itype 1 holding the four bytes given above.
        assertTrue(sent(circle.circle_id, "文字").attachinfo.isEmpty());
        Circles.Media photo = sent(circle.circle_id, "照片").attachinfo.get(0);
        assertEquals(0, photo.itype);
        assertNotNull(backend.server.circles().upload(photo.url));
        Circles.Media video = sent(circle.circle_id, "视频").attachinfo.get(0);
        assertEquals(1, video.itype);
        assertEquals(4, backend.server.circles().upload(video.url).data.length);
        // Each post sent through the screen must reach STATUS_DONE in its own row.
        for (String title : new String[]{"文字", "照片", "视频"}) {
            row(list, title, TaskBase.STATUS_DONE);
        }

        // the server cannot be reached while posting: the row offers to send it again
        String url = AppConfig.BASE_URL;
        // Binding and closing an ephemeral socket yields a local port with nothing listening, so
        // the post fails with a refused connection.
        ServerSocket closed = new ServerSocket(0);
        AppConfig.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        postThroughScreen(screen, R.id.main_feeds_text, "断网");
        View failed = row(list, "断网", TaskBase.STATUS_FAILED).findViewById(R.id.feeds_send_failed_view);
        // The URL is restored before the retry is clicked, so the second attempt reaches the
        // server.
        AppConfig.BASE_URL = url;
        assertEquals(View.VISIBLE, failed.getVisibility());
        failed.performClick();
        // The retry must both deliver the post and move its row to STATUS_DONE.
        sent(circle.circle_id, "断网");
        row(list, "断网", TaskBase.STATUS_DONE);
    }

    @Test
    public void postDetailPagesCommentsRepliesAndDeletesByTheRule() {
        // my post in my app's circle; another member posts with 21 comments and comments on mine
        backend.login(MOBILE, "secret1");
        backend.completeProfile();
        backend.createApp("3");
        long me = AccountManager.getUserInfo2().uid;
        Circles.Circle circle = appCircle();
        final Circles.Post mine = send(circle.circle_id, "我的话题");
        // The invite code is read while the owner is logged in; the second account uses it to join
        // the app.
        String code = AccountManager.getUserInfo2().app_cur.invitecode;
        AccountManager.logout(true);
        backend.login(OTHER, "secret1");
        TestBackend.Answer<RspAttentionUserApp> joined = new TestBackend.Answer<RspAttentionUserApp>();
        OrganApi.joinApp(code, joined);
        assertNull(joined.await().error);
        long other = AccountManager.getUserInfo2().uid;
        Circles.Post theirs = send(circle.circle_id, "别人的话题");
        // Twenty-one comments against a page of twenty, to exercise paging in the detail screen.
        for (int i = 0; i < 21; i++) {
            comment(theirs.tid, "评论" + i);
        }
        comment(mine.tid, "别人的评论");
        AccountManager.logout(true);
        TestBackend.Answer<RspLogin> login = new TestBackend.Answer<RspLogin>();
        AccountManager.loginByPassword(MOBILE, "secret1", login);
        assertNull(login.await().error);

        // rows: the post, its comments, the footer
        CircleFeedsDetailActivity.start(home, param(theirs));
        CircleFeedsDetailActivity detail = Robolectric.buildActivity(CircleFeedsDetailActivity.class, started()).setup().get();
        ListView list = list(detail);
        // One post row, 20 comment rows and the footer make 22; after the next page there are 21
        // comments, so 23.
        waitForRows(list, 22);
        ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_list)).startRefresh(false);
        waitForRows(list, 23);
        // A long click on another member's comment under another member's post must not offer the
        // delete dialog.
        row(list, 1).performLongClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);

        EditText input = (EditText) detail.findViewById(R.id.et_content);
        // Picking the first emoji inserts Emojicon.DATA[0] before the typed text, as the content
        // check shows.
        detail.findViewById(R.id.ib_emoji).performClick();
        ((GridView) detail.findViewById(R.id.emoji_grid)).performItemClick(null, 0, 0);
        input.append("好");
        detail.findViewById(R.id.comment).performClick();
        Circles.Comment mineComment = waitForComments(theirs.tid, 22).get(21);
        assertEquals(Emojicon.DATA[0].getEmoji() + "好", mineComment.content);
        assertEquals(me, mineComment.comment_uid);
        // Tapping a comment row makes the next comment a reply to that comment's author, here the
        // other account.
        row(list, 1).performClick();
        input.setText("回复");
        detail.findViewById(R.id.comment).performClick();
        assertEquals(other, waitForComments(theirs.tid, 23).get(22).reply_uid);
        // Twenty-three comments plus the post and footer make 25 rows.
        waitForRows(list, 25);
        // Row 22 is comment index 21, the emoji comment; it is the user's own, so a confirm dialog
        // appears, and after deletion the reply moves up to index 21.
        row(list, 22).performLongClick();
        confirm();
        assertEquals("回复", waitForComments(theirs.tid, 22).get(21).content);
        waitForRows(list, 24);
        // a reply given up: the keyboard opens and closes, and the comment goes to the post
        row(list, 1).performClick();
        View panel = detail.findViewById(R.id.input_container);
        // Shrinking and then restoring the input panel's height stands for the keyboard opening
        // and closing, which drops the reply target, so reply_uid comes back 0.
        panel.layout(0, 0, 480, 300);
        panel.layout(0, 0, 480, 800);
        input.setText("不回复");
        detail.findViewById(R.id.comment).performClick();
        assertEquals(0, waitForComments(theirs.tid, 23).get(22).reply_uid);

        // on my post another's comment can be deleted; the post can be edited and deleted
        CircleFeedsDetailActivity.start(home, param(mine));
        CircleFeedsDetailActivity mineDetail = Robolectric.buildActivity(CircleFeedsDetailActivity.class, started()).setup().get();
        final ListView mineList = list(mineDetail);
        // Post, the other member's single comment and the footer.
        waitForRows(mineList, 3);
        // As owner of the post, the user may delete another member's comment under it.
        row(mineList, 1).performLongClick();
        confirm();
        waitForComments(mine.tid, 0);
        row(mineList, 0).findViewById(R.id.feeds_edit).performClick();
        final FeedsPostActivity editor = Robolectric.buildActivity(FeedsPostActivity.class,
                shadowOf(mineDetail).getNextStartedActivity()).setup().get();
        final EditText title = (EditText) editor.findViewById(R.id.feeds_post_title);
        // The editor fills its title after it loads, so the test waits before overwriting it.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "我的话题".equals(title.getText().toString());
            }
        });
        title.setText("改过的话题");
        sendFrom(editor);
        // once the edit is sent the detail shows the post from the server again
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Feeds shown = (Feeds) mineList.getAdapter().getItem(0);
                return shown != null && "改过的话题".equals(shown.title) && shown.from != 4;
            }
        });
        assertEquals("改过的话题", backend.server.circles().post(mine.tid).title);
        row(mineList, 0).findViewById(R.id.feeds_delete).performClick();
        confirm();
        // Deleting the post closes the detail screen at once, while the server marks the post
        // deleted a little later.
        assertTrue(mineDetail.isFinishing());
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.server.circles().post(mine.tid).deleted;
            }
        });

        // a baby-circle post, and one still in the task queue, open in the baby-circle detail
        Circles.Circle baby = backend.server.circles().babyCircle(backend.server.profiles().baby(me).baobaouid);
        // its attachments answered with a null after the picture: the grid shows the picture alone
        Circles.Post babyPost = send(baby.circle_id, "宝宝的话题", "http://127.0.0.1/1.jpg");
        // Appending null to the server's post makes its next answer list a picture followed by a
        // null entry.
        babyPost.attachinfo.add(null);
        FeedsDetailActivity.start(home, param(babyPost));
        FeedsDetailActivity babyDetail = Robolectric.buildActivity(FeedsDetailActivity.class, started()).setup().get();
        assertEquals("宝宝的话题", shownText(list(babyDetail)));
        assertEquals(1, shownPictures(row(list(babyDetail), 0)));
        Feeds local = new Feeds();
        local.circle_id = baby.circle_id;
        local.content = "刚发的话题";
        // postFeeds returns the task id, so the detail can show the queued post before the server
        // has it.
        FeedsDetailActivity.startByTaskId(home, CircleApi.postFeeds(local));
        FeedsDetailActivity task = Robolectric.buildActivity(FeedsDetailActivity.class, started()).setup().get();
        assertEquals("刚发的话题", shownText(list(task)));
    }

    @Test
    public void myAndCollectedTopicsAndTheCirclesPictures() {
        backend.login(MOBILE, "secret1");
        backend.completeProfile();
        backend.createApp("3");
        Circles.Circle circle = appCircle();
        send(circle.circle_id, "我的话题");
        // Two picture URLs feed both the collected-row check and the circle's picture browser
        // below.
        Circles.Post photos = send(circle.circle_id, "照片", "http://127.0.0.1/1.jpg", "http://127.0.0.1/2.jpg");
        TestBackend.Answer<ObjectCode> collected = new TestBackend.Answer<ObjectCode>();
        CircleApi.postFeedsAction(photos.tid, CircleApi.ACTION_COLLECT, collected);
        assertNull(collected.await().error);
        // answered with a null after the two pictures, the row shows the two pictures
        photos.attachinfo.add(null);
        // Newest first: the photo post, sent second, is listed before the other one.
        assertEquals(Arrays.asList("照片", "我的话题"), titles(FeedFragment.newInstance(FeedFragment.TYPE_MINE), 2));
        Fragment collectedTopics = FeedFragment.newInstance(FeedFragment.TYPE_COLLECTED);
        assertEquals(Arrays.asList("照片"), titles(collectedTopics, 1));
        // The null after the two pictures adds no cell.
        assertEquals(2, shownPictures(row(((PullToRefreshListView) collectedTopics.getView()
                .findViewById(R.id.pull_refresh_list)).getRefreshableView(), 0)));

        AllPicBrowserActivity.start(home, new PostToParam(0, circle.circle_id, circle.circle_name));
        AllPicBrowserActivity pictures = Robolectric.buildActivity(AllPicBrowserActivity.class, started()).setup().get();
        final GridView grid = (GridView) pictures.findViewById(R.id.all_pic_grid);
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        // Clicking cell 1 must hand the viewer every picture of the circle, in order, with 1 as
        // the current index.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent viewer = shadowOf(pictures).getNextStartedActivity();
        assertEquals(ImageDetailViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList("http://127.0.0.1/1.jpg", "http://127.0.0.1/2.jpg"),
                viewer.getStringArrayListExtra("imagelist"));
        assertEquals(1, viewer.getIntExtra("currentimage", -1));
    }

    /**
     * The number of cells in the row's picture grid, each drawn.
     */
    private static int shownPictures(View row) {
        // Every cell is drawn so that rendering each entry runs; the result is the adapter's
        // count.
        GridView grid = (GridView) row.findViewById(R.id.feeds_content_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.getAdapter().getView(i, null, grid);
        }
        return grid.getAdapter().getCount();
    }

    /**
     * The titles the fragment's rows show, hosted as MyTopicActivity and MyCollectionActivity do.
     */
    private List<String> titles(Fragment fragment, int rows) {
        // commitNow attaches the fragment immediately, so its view exists for the lookup on the
        // next line; each call replaces the previous fragment.
        home.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
        waitForRows(list, rows);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < rows; i++) {
            titles.add(((TextView) row(list, i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }
}
