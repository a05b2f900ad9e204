/*
 * Drives the school tab and class screens under Robolectric against TestBackend, comparing what
 * each list shows with what the server's School model returns for the same query. setUp resets
 * PayClient, logs in and creates app "1", whose school model makes the tab visible; the first test
 * switches to app "2" to see it hidden. Screens are opened from the intent the previous screen
 * started, with `started` checking the target class, and every list check polls because data
 * arrives after the triggering call returns.
 */
package com.fentelin.organ.ui.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.organ.R;
import com.fentelin.organ.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import pay.PayClient;
import stubserver.School;
import stubserver.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {
    private TestBackend backend;
    /**
     * The server's school model, used to compute the expected class lists and to check joins,
     * praises and favorites.
     */
    private School school;
    private long uid;

    @Before
    public void setUp() {
        backend = new TestBackend();
        school = backend.server.school();
        // Resetting the pay client means lastOrderSn can only come from an order made in this
        // test.
        PayClient.reset();
        backend.login("13800000001", "secret1");
        backend.createApp("1");
        uid = AccountManager.getUserInfo2().uid;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Intent started(Activity from, Class<?> target) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets a queued start run; the assertion catches a click that opened the
        // wrong screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitFor(final Activity screen, final int id, final String text) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the view's text, since screens fill it after their requests answer.
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        });
    }

    private static void waitForRows(final AbsListView list, final int count) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    private static String text(AbsListView list, int row, int id) {
        // Builds a fresh row view for the position and reads one text field from it.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The rows' class titles are those of the classes the stand-in lists, in order. */
    private void assertClasses(AbsListView list, List<Long> ids) {
        // Waits for the exact count first, then compares titles position by position, so both
        // order and length must match.
        waitForRows(list, ids.size());
        for (int i = 0; i < ids.size(); i++) {
            assertEquals(school.classInfo(ids.get(i)).title, text(list, i, R.id.school_class_title));
        }
    }

    private static void pullUp(View screen, int id) {
        // Pending main-thread work is run first; startRefresh(false) then loads the next page of
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        ((PullToRefreshListView) screen.findViewById(id)).startRefresh(false);
    }

    /** The rows of the popup that a filter opens. */
    private static ViewGroup popupRows(View filter) {
        filter.performClick();
        // The filter's click shows a PopupWindow; its content is a ScrollView whose first child
        // holds one view per row.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ViewGroup) ((ScrollView) popup.getContentView()).getChildAt(0);
    }

    /** Picks a filter's row in its popup: the filter then shows the row's title. */
    private static void pick(TextView filter, int row, String title) {
        View picked = popupRows(filter).getChildAt(row);
        assertEquals(title, ((TextView) picked.findViewById(R.id.tv_name)).getText().toString());
        // The click target is the row's content view, not the row itself; afterwards the filter's
        // text shows the picked title.
        picked.findViewById(R.id.rl_content).performClick();
        assertEquals(title, filter.getText().toString());
    }

    private static View schoolTab(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_school).getView();
    }

    @Test
    public void schoolTabShowsAdsFiltersAndPagedClassesOfTheSchoolModel() {
        MainActivity main = open(MainActivity.class, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_school).getVisibility());
        View tab = schoolTab(main);
        final ViewPager ads = (ViewPager) tab.findViewById(R.id.advertisement_pager);
        final TextView types = (TextView) tab.findViewById(R.id.school_type_filter);
        final TextView ages = (TextView) tab.findViewById(R.id.school_age_filter);
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // all, then 4 types each followed by its children (11); all, then 4 ages
                return ads.getAdapter().getCount() == 2 && popupRows(types).getChildCount() == 16
                        && popupRows(ages).getChildCount() == 5;
            }
        });
        assertEquals(View.VISIBLE, tab.findViewById(R.id.school_advertisement).getVisibility());

        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.school_class_list)).getRefreshableView();
        List<Long> all = school.classIds();
        // Ten classes a page: the list holds 10, then 20, then everything after the second pull.
        assertClasses(list, all.subList(0, 10));
        pullUp(tab, R.id.school_class_list);
        assertClasses(list, all.subList(0, 20));
        pullUp(tab, R.id.school_class_list);
        assertClasses(list, all);

        pick(types, 1, "艺术");
        // The picked row indexes, type 1 and then age 2, appear as arguments of the expected
        // query.
        assertClasses(list, school.classIds(School.LIST_ALL, 0, 1, 0, null));
        pick(ages, 2, "3-4岁");
        List<Long> filtered = school.classIds(School.LIST_ALL, 0, 1, 2, null);
        assertClasses(list, filtered);
        list.performItemClick(null, 1, 1);
        // Item position 1 opens the class at index 1 of the filtered list, so the list has no
        // header offset.
        assertEquals((long) filtered.get(1), started(main, ClassInfoActivity.class).getLongExtra("classid", 0));

        // an app without the school model hides the tab
        backend.createApp("2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.main_bottom_school).getVisibility());
    }

    @Test
    public void classSearchByHotWordAndHistoryThenMyClasses() {
        MainActivity main = open(MainActivity.class, new Intent());
        schoolTab(main).findViewById(R.id.title_bar_right).performClick();
        Intent searchIntent = started(main, ClassSearchActivity.class);
        ClassSearchActivity search = open(ClassSearchActivity.class, searchIntent);
        AbsListView hotGrid = (AbsListView) search.findViewById(R.id.gv_hot);
        waitForRows(hotGrid, school.hotWords().size());
        assertEquals("英语", text(hotGrid, 0, R.id.tv_hot));
        // Clicking a hot word searches with it, so the results match a query with that word.
        hotGrid.performItemClick(null, 0, 0);
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertClasses(results, school.classIds(School.LIST_ALL, 0, 0, 0, "英语"));

        ((EditText) search.findViewById(R.id.et_search)).setText("游泳");
        search.findViewById(R.id.tv_search).performClick();
        assertClasses(results, school.classIds(School.LIST_ALL, 0, 0, 0, "游泳"));

        // the typed search is kept in the history of the next search screen, until cleared
        ClassSearchActivity again = open(ClassSearchActivity.class, searchIntent);
        ListView history = (ListView) again.findViewById(R.id.list);
        // Two rows, the typed word at row 0 and the clean control at row 1, so the hot-word search
        // was not kept.
        assertEquals(2, history.getAdapter().getCount());
        assertEquals("游泳", text(history, 0, R.id.tv_history));
        history.getAdapter().getView(1, null, history).findViewById(R.id.tv_clean).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment clean = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("cleanDialog");
        // The right button of the "cleanDialog" fragment confirms; a newly opened search screen
        // also shows one row, so the clearing persists.
        clean.getView().findViewById(R.id.tv_right).performClick();
        assertEquals(1, history.getAdapter().getCount());
        assertEquals(1, ((ListView) open(ClassSearchActivity.class, searchIntent).findViewById(R.id.list)).getAdapter().getCount());

        // Joins are made on the server directly; My Classes must then list the server's classes
        // for this user.
        school.joinClass(uid, 4);
        school.joinClass(uid, 10);
        schoolTab(main).findViewById(R.id.school_my_classes).performClick();
        MyClassesActivity mine = open(MyClassesActivity.class, started(main, MyClassesActivity.class));
        ListView mineList = ((PullToRefreshListView) mine.findViewById(R.id.school_class_list)).getRefreshableView();
        assertClasses(mineList, school.myClassIds(uid));
    }

    @Test
    public void classDetailJoinsPraisesFavoritesAndPlays() {
        // a paid class: the order stays unpaid
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassInfoActivity.start(host, 2);
        ClassInfoActivity paid = open(ClassInfoActivity.class, started(host, ClassInfoActivity.class));
        waitFor(paid, R.id.school_info_title, school.classInfo(2).title);
        // Class 2 is paid: joining creates an order left in TO_PAY, hands its order id to the pay
        // client, shows the unpaid toast and does not join.
        paid.findViewById(R.id.school_info_join).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "订单未支付".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(Shop.TO_PAY, school.classOrder(2, uid).status);
        assertEquals(school.classOrder(2, uid).orderid, PayClient.lastOrderSn());
        assertFalse(school.isJoined(2, uid));

        // a free class is joined at once
        ClassInfoActivity.start(host, 1);
        ClassInfoActivity info = open(ClassInfoActivity.class, started(host, ClassInfoActivity.class));
        waitFor(info, R.id.school_info_title, school.classInfo(1).title);
        // Class 1 is free, so one click joins it and the button's text changes.
        info.findViewById(R.id.school_info_join).performClick();
        waitFor(info, R.id.school_info_join, "已报名");
        assertTrue(school.isJoined(1, uid));

        int praises = school.praiseCount(1);
        info.findViewById(R.id.school_info_praise).performClick();
        // The praise label shows the server's count before the click plus one.
        waitFor(info, R.id.school_info_praise, "已赞 " + (praises + 1));
        assertTrue(school.isPraised(1, uid));
        info.findViewById(R.id.school_info_favorite).performClick();
        waitFor(info, R.id.school_info_favorite, "已收藏");
        assertTrue(school.isFavorite(1, uid));
        // The favorites fragment lists what the server holds as this user's favorites.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MyFavoritesFragment.newInstance()).commitNow();
        assertClasses(((PullToRefreshListView) host.findViewById(R.id.school_class_list)).getRefreshableView(),
                school.favoriteClassIds(uid));

        info.findViewById(R.id.school_info_video).performClick();
        // The player receives the class's video URL in the "url" extra.
        assertEquals(school.classInfo(1).video, started(info, PlayerActivity.class).getStringExtra("url"));
    }

    @Test
    public void aNewEvaluationGoesOnTopAndTheNextPageRepeatsNoRow() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClassInfoActivity.start(host, 1);
        final ClassInfoActivity info = open(ClassInfoActivity.class, started(host, ClassInfoActivity.class));
        // 12 evaluations, 10 a page
        final ListView evaluations = ((PullToRefreshListView) info.findViewById(R.id.school_evaluate_list)).getRefreshableView();
        // Twelve evaluations against a page of ten: the first load shows 10.
        waitForRows(evaluations, 10);
        ((EditText) info.findViewById(R.id.school_evaluate_input)).setText("老师很耐心");
        ((RatingBar) info.findViewById(R.id.school_evaluate_rating)).setRating(4);
        info.findViewById(R.id.school_evaluate_send).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "老师很耐心".equals(text(evaluations, 0, R.id.school_evaluate_content));
            }
        });
        // The rating set on the bar is stored as the score of the newest evaluation.
        assertEquals(4, school.evaluations(1).get(0).score);
        pullUp(info.getWindow().getDecorView(), R.id.school_evaluate_list);
        // The server now holds 13; the new one shows at the top, giving 11 rows, so the next page
        // must add only the last 2. A page that skipped a plain ten rows would repeat one and
        // reach 14.
        waitForRows(evaluations, 13);
    }
}
