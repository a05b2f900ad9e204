/*
 * Drives the feed tab and the circle screens end to end under Robolectric, against a stub server
 * that a fresh TestBackend holds for each test. Each test logs in, builds MainActivity, and then
 * waits on list adapters or on server records, because requests finish off the main thread. The
 * helpers started, waitForRows and waitForFinish turn those asynchronous steps into plain
 * assertions. A screen opened by a click is rebuilt from the intent that started captured, so each
 * step checks both the intent extras and the screen built from them. Records read through
 * backend.server are compared with what the views show once populateItems has laid the rows out
 * again.
 */
package com.fentelin.organ.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.AppConfig;
import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.organ.R;
import com.fentelin.organ.model.CircleUpdateEvent;
import com.fentelin.organ.server.CircleApi;
import com.fentelin.organ.server.bean.feed.PostToParam;
import com.fentelin.organ.ui.MainActivity;
import com.fentelin.organ.ui.user.CaptureAndPickActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CircleTabTest {
    /**
     * MOBILE is the parent under test; OTHER is a second account whose baby circle the follow test
     * asks to join.
     */
    private static final String MOBILE = "13800000001";
    private static final String OTHER = "13800000002";
    /**
     * A new backend per test keeps server records and logins from one test out of the next.
     */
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
        // Idling the main looper first runs the posted click handlers, so the startActivity they
        // make is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off the queue, so successive calls check the
        // screens opened in click order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The wait is for an exact count, so a list that holds more rows than expected keeps waiting
     * rather than passing.
     */
    private static void waitForRows(final ListView list, final int count) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        // Robolectric does not lay out list rows by itself; populateItems creates the child views
        // that getChildAt and text read.
        shadowOf(list).populateItems();
    }

    private static void waitForFinish(final Activity activity) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * row is a child index, which equals the adapter position only while the list starts at
     * position 0, as these short lists do.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Logs in a parent with a baby at school 1 and an app with the class and baby circles.
     */
    private MainActivity openApp() {
        // The backend login and completeProfile create the account and its profile, with the baby,
        // before the app-level login below reloads the user info.
        backend.login(MOBILE, "secret1");
        backend.completeProfile();
        // a new login carries the baby, as the personal info screen stores it
        TestBackend.Answer<RspLogin> login = new TestBackend.Answer<RspLogin>();
        AccountManager.loginByPassword(MOBILE, "secret1", login);
        login.await();
        backend.createApp("3,4");
        // setup() takes the activity through create, start and resume, so the feed fragment's view
        // exists and its first load is under way when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static PullToRefreshListView feedTab(MainActivity main) {
        // getView is non-null here only because setup has already created the fragment's view.
        CircleFragment tab = (CircleFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_feed);
        return (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
    }

    @Test
    public void feedTabListsMyCirclesAndOpensTheirFeeds() {
        MainActivity main = openApp();
        ListView list = feedTab(main).getRefreshableView();
        // Two rows at first: the baby circle at row 0 and the class circle at row 1, as the
        // asserts below show.
        waitForRows(list, 2);
        long uid = AccountManager.getUserInfo2().uid;
        // The baby circle is read from the stub server, so later asserts compare the ids the
        // screen sends with the server's own record.
        Circles.Circle baby = backend.server.circles().babyCircle(backend.server.profiles().baby(uid).baobaouid);
        assertEquals("小明的宝宝圈", text(list, 0, R.id.tv_circle_name));
        assertEquals("班级圈", text(list, 1, R.id.tv_circle_name));

        // followed meanwhile, shown after a pull
        Circles.Circle age = backend.server.circles().publicCircle(Circles.TYPE_AGE, "0-1岁宝宝");
        TestBackend.Answer<ObjectCode> followed = new TestBackend.Answer<ObjectCode>();
        // Following goes through the API and not the UI, so the tab learns of it only from a
        // refresh; until startRefresh the list stays at 2 rows.
        CircleApi.requestAttention(age.circle_id, 0, 0, true, followed);
        followed.await();
        // A pull-down refresh reloads from the server and gives 3 rows, with the followed age
        // circle last at row 2.
        feedTab(main).startRefresh(true);
        waitForRows(list, 3);
        assertEquals("0-1岁宝宝", text(list, 2, R.id.tv_circle_name));

        // The rename reaches the tab only as a CircleUpdateEvent carrying the circle id; no server
        // call is made, and row 0 shows the new name once the rows are laid out again.
        EventBus.getDefault().post(new CircleUpdateEvent(baby.circle_id, "小明家", null, null, null));
        shadowOf(list).populateItems();
        assertEquals("小明家", text(list, 0, R.id.tv_circle_name));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The baby circle opens BabyFeedsActivity with attentionType 2, while the followed public
        // circle at row 2 opens CircleFeedsActivity carrying its name.
        PostToParam param = started(main, BabyFeedsActivity.class).getParcelableExtra("key_post_to");
        assertEquals(baby.circle_id, param.circleId);
        assertEquals(2, param.attentionType);
        list.performItemClick(list.getChildAt(2), 2, 2);
        param = started(main, CircleFeedsActivity.class).getParcelableExtra("key_post_to");
        assertEquals(age.circle_id, param.circleId);
        assertEquals("0-1岁宝宝", param.name);
    }

    @Test
    public void followCirclesByCodeByAgeAndBabiesOfTheSchool() {
        // OTHER logs in first so that its profile and baby circle exist; its baby uid is kept to
        // find that circle later, and logout(true) ends the session before openApp logs MOBILE in.
        backend.login(OTHER, "secret1");
        backend.completeProfile();
        long otherBaby = backend.server.profiles().baby(AccountManager.getUserInfo2().uid).baobaouid;
        AccountManager.logout(true);
        MainActivity main = openApp();
        final long uid = AccountManager.getUserInfo2().uid;
        // The feed tab's right title-bar button opens the hub of ways to follow a circle.
        main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_feed).getView()
                .findViewById(R.id.title_bar_right).performClick();
        AttentionCircleActivity hub = Robolectric.buildActivity(AttentionCircleActivity.class,
                started(main, AttentionCircleActivity.class)).setup().get();

        // by a shared invite code
        hub.findViewById(R.id.layout_input_code).performClick();
        AttentionByOtherActivity byCode = Robolectric.buildActivity(AttentionByOtherActivity.class,
                started(hub, AttentionByOtherActivity.class)).setup().get();
        Circles.Circle school = backend.server.circles().publicCircle(Circles.TYPE_SCHOOL, "西湖区实验幼儿园家长圈");
        ((EditText) byCode.findViewById(R.id.et_invite_code)).setText(school.invitecode);
        // Verifying the code finishes the screen; the member status 1 that follows marks a joined
        // circle, and the tab then reloads to 3 rows.
        byCode.findViewById(R.id.layout_verify).performClick();
        waitForFinish(byCode);
        assertEquals(1, backend.server.circles().member(school.circle_id, uid).status);
        waitForRows(feedTab(main).getRefreshableView(), 3);

        // public circles by age: follow, then unfollow after confirming
        hub.findViewById(R.id.layout_subject).performClick();
        // The subject and school entries open the same AttentionAgeActivity and differ only in the
        // circleType extra, 2 and 3; only their intents are checked and no screen is built from
        // them.
        assertEquals(2, started(hub, AttentionAgeActivity.class).getIntExtra("circleType", 0));
        hub.findViewById(R.id.layout_school).performClick();
        assertEquals(3, started(hub, AttentionAgeActivity.class).getIntExtra("circleType", 0));
        hub.findViewById(R.id.layout_age).performClick();
        AttentionAgeActivity ages = Robolectric.buildActivity(AttentionAgeActivity.class,
                started(hub, AttentionAgeActivity.class)).setup().get();
        final ListView ageList = ((PullToRefreshListView) ages.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Three age circles are listed, and the first is the one looked up on the server just
        // below.
        waitForRows(ageList, 3);
        final long ageCircle = backend.server.circles().publicCircle(Circles.TYPE_AGE, "0-1岁宝宝").circle_id;
        assertEquals("0-1岁宝宝", text(ageList, 0, R.id.tv_circle_name));
        ageList.getChildAt(0).findViewById(R.id.tv_attention).performClick();
        // The button text changes only after the server answers, so each poll lays the rows out
        // again before reading the label.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(ageList).populateItems();
                return "1关注".equals(text(ageList, 0, R.id.tv_attention));
            }
        });
        assertEquals(1, backend.server.circles().member(ageCircle, uid).status);
        // A second click on a followed circle first asks for confirmation; after the positive
        // button the server holds no member record at all, rather than one with a changed status.
        ageList.getChildAt(0).findViewById(R.id.tv_attention).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.server.circles().member(ageCircle, uid) == null;
            }
        });

        // babies of my baby's school: following a baby circle waits for its owner
        hub.findViewById(R.id.layout_school_baby).performClick();
        Intent schoolIntent = started(hub, AttentionSchoolBabyActivity.class);
        // type 1 selects the school-babies listing; the same activity also serves the search by
        // mobile further down.
        assertEquals(1, schoolIntent.getIntExtra("type", 0));
        AttentionSchoolBabyActivity schoolBabies = Robolectric.buildActivity(AttentionSchoolBabyActivity.class,
                schoolIntent).setup().get();
        ListView babyList = (ListView) schoolBabies.findViewById(R.id.attention_baby_list);
        // One baby is listed: the one under OTHER, whose profile was completed above.
        waitForRows(babyList, 1);
        final Circles.Circle otherCircle = backend.server.circles().babyCircle(otherBaby);
        babyList.getChildAt(0).findViewById(R.id.tv_attention_2).performClick();
        // The member record appears with status 0, a request waiting for the circle's owner,
        // unlike the status 1 of the circles followed above.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.server.circles().member(otherCircle.circle_id, uid) != null;
            }
        });
        assertEquals(0, backend.server.circles().member(otherCircle.circle_id, uid).status);

        // the same baby by its parent's mobile: the request is still waiting
        hub.findViewById(R.id.layout_input_phone).performClick();
        AttentionSchoolBabyActivity byMobile = Robolectric.buildActivity(AttentionSchoolBabyActivity.class,
                started(hub, AttentionSchoolBabyActivity.class)).setup().get();
        ((EditText) byMobile.findViewById(R.id.attention_baby_mobile)).setText(OTHER);
        // Searching by OTHER's mobile finds the same baby; following it again is answered with the
        // waiting-for-approval toast, since the first request is still pending.
        byMobile.findViewById(R.id.attention_baby_search).performClick();
        ListView mobileList = (ListView) byMobile.findViewById(R.id.attention_baby_list);
        waitForRows(mobileList, 1);
        mobileList.getChildAt(0).findViewById(R.id.tv_attention_2).performClick();
        assertEquals("该宝宝圈已经关注过，正在等待对方审批！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownerEditsNameDescriptionLogoAndCover() throws IOException {
        MainActivity main = openApp();
        ListView list = feedTab(main).getRefreshableView();
        waitForRows(list, 2);
        // Row 0 is the user's own baby circle, whose screen offers the modify menu item.
        list.performItemClick(list.getChildAt(0), 0, 0);
        BabyFeedsActivity feeds = Robolectric.buildActivity(BabyFeedsActivity.class,
                started(main, BabyFeedsActivity.class)).setup().get();
        shadowOf(feeds).clickMenuItem(R.id.circle_feeds_menu_modify);
        final ModifyCircleActivity modify = Robolectric.buildActivity(ModifyCircleActivity.class,
                started(feeds, ModifyCircleActivity.class)).setup().get();
        // The edit screen opens filled with the circle's current name and description.
        assertEquals("小明的宝宝圈", ((EditText) modify.findViewById(R.id.name)).getText().toString());
        assertEquals("记录小明的成长", ((EditText) modify.findViewById(R.id.description)).getText().toString());

        // Each pick hands back a new bitmap: red for the logo and blue for the cover.
        pick(modify, R.id.user_logo, Color.RED);
        pick(modify, R.id.iv_change_background, Color.BLUE);
        long uid = AccountManager.getUserInfo2().uid;
        final Circles.Circle circle = backend.server.circles().babyCircle(backend.server.profiles().baby(uid).baobaouid);
        // The cover reaches the server before any save, so it is uploaded as soon as it is picked;
        // the wait is therefore on circle_bg.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !circle.circle_bg.isEmpty();
            }
        });
        ((EditText) modify.findViewById(R.id.name)).setText("小明家");
        ((EditText) modify.findViewById(R.id.description)).setText("一家人的日常");
        // The save sends the name, the description and the logo, and the screen finishes once the
        // server accepts them.
        shadowOf(modify).clickMenuItem(R.id.menu_save);
        waitForFinish(modify);

        assertEquals("小明家", circle.circle_name);
        assertEquals("一家人的日常", circle.description);
        List<Circles.Upload> uploads = backend.server.circles().uploads();
        // Exactly two uploads, in this order: the cover, uploaded on pick, at index 0, and the
        // logo, uploaded on save, at index 1; each stored URL ends with its upload's key.
        assertEquals(2, uploads.size());
        assertTrue(circle.circle_bg.endsWith(uploads.get(0).key));
        assertTrue(circle.circle_photo.endsWith(uploads.get(1).key));
        // The tab's row 0 follows the rename without a pull.
        shadowOf(list).populateItems();
        assertEquals("小明家", text(list, 0, R.id.tv_circle_name));

        // the circle screen follows the rename, and a second edit starts from the saved circle
        assertEquals("小明家", ((TextView) feeds.getSupportActionBar().getCustomView()).getText().toString());
        shadowOf(feeds).clickMenuItem(R.id.circle_feeds_menu_modify);
        Intent again = started(feeds, ModifyCircleActivity.class);
        // The next edit is opened with the saved photo and cover URLs, so it starts from the
        // server's values rather than from the earlier pick.
        assertEquals(circle.circle_photo, again.getStringExtra("photo"));
        assertEquals(circle.circle_bg, again.getStringExtra("circle_bg"));
        ModifyCircleActivity second = Robolectric.buildActivity(ModifyCircleActivity.class, again).setup().get();
        assertEquals("小明家", ((EditText) second.findViewById(R.id.name)).getText().toString());
        assertEquals("一家人的日常", ((EditText) second.findViewById(R.id.description)).getText().toString());

        // a new logo whose save cannot reach the server is saved on the next try
        pick(second, R.id.user_logo, Color.GREEN);
        // The real base URL is kept so it can be restored; the upload URL is pinned to the stub,
        // so the picture still uploads while API calls go to a port nothing listens on and fail.
        String url = AppConfig.BASE_URL;
        AppConfig.QINIU_UPLOAD_URL = url + "qiniu/";
        // closedPort gives a port with no listener, so the save request fails and the failure
        // toast appears while the screen stays open.
        AppConfig.BASE_URL = "http://127.0.0.1:" + closedPort() + "/";
        shadowOf(second).clickMenuItem(R.id.menu_save);
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "修改圈子信息失败，请重试".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Both settings point at the stub again before the retry, which then finishes the screen.
        AppConfig.BASE_URL = url;
        AppConfig.QINIU_UPLOAD_URL = null;
        shadowOf(second).clickMenuItem(R.id.menu_save);
        waitForFinish(second);
        uploads = backend.server.circles().uploads();
        // After the retry the circle's photo ends with the newest upload's key, so the retry saved
        // the new logo.
        assertTrue(circle.circle_photo.endsWith(uploads.get(uploads.size() - 1).key));
    }

    private static int closedPort() throws IOException {
        // Binding to port 0 lets the system pick a free port; after close the number is still
        // readable but nothing listens on it.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /**
     * Picks a photo through the picker's camera and hands the picker's result back to the screen.
     */
    private static void pick(Activity screen, int view, int color) {
        // The clicked view opens CaptureAndPickActivity, whose camera button then starts a camera
        // intent that is never run.
        screen.findViewById(view).performClick();
        Intent open = started(screen, CaptureAndPickActivity.class);
        CaptureAndPickActivity picker = Robolectric.buildActivity(CaptureAndPickActivity.class, open).setup().get();
        picker.findViewById(R.id.capture_pick_camera).performClick();
        Intent camera = shadowOf(picker).getNextStartedActivity();
        // An 8 by 8 bitmap filled with the colour is returned as the camera result's data extra.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        // The picker's own result code and intent are forwarded to the screen, matched to the
        // intent that opened the picker, as the system would do on return.
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
