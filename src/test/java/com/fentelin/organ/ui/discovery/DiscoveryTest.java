/*
 * Checks the discovery tab: its entries follow the functions of the created app, show unread
 * counts from the stub server, open paged list screens, and lose their badges once those lists are
 * read. setUp logs in without creating an app, so each test picks the app's functions itself.
 * Helpers read rows through the adapter rather than through laid-out children, and polling waits
 * for asynchronous loads.
 */
package com.fentelin.organ.ui.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.organ.R;
import com.fentelin.organ.model.CounterHolder;
import com.fentelin.organ.server.bean.discovery.Discovery;
import com.fentelin.organ.ui.MainActivity;
import com.fentelin.organ.ui.WebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    private TestBackend backend;
    private stubserver.Discovery discovery;

    @Before
    public void setUp() {
        backend = new TestBackend();
        discovery = backend.server.discovery();
        backend.login("13800000001", "secret1");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Discovery) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static String text(ListView list, int row, int id) {
        // getView with no recycled view builds the row afresh, so it also works for rows the
        // ListView has not laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The unread count an entry shows, or null when it shows none. */
    private static String badge(ListView list, int row) {
        TextView number = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.noReadNum_tv);
        // A hidden count reads as null, so a cleared badge and an entry without a badge look the
        // same.
        return number.getVisibility() == View.VISIBLE ? number.getText().toString() : null;
    }

    private static void waitForRows(final ListView list, final int count) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    /** Opens an entry's list and pages it to the end (all lists hold at most two pages). */
    private static ListView openEntry(MainActivity main, ListView entries, int row, Class<? extends Activity> screen,
                                      int total) {
        // The row is passed as both position and id, and the started intent must name the entry in
        // its type_name extra.
        entries.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(((Discovery) entries.getAdapter().getItem(row)).name, intent.getStringExtra("type_name"));
        Activity opened = Robolectric.buildActivity(screen, intent).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) opened.findViewById(R.id.discovery_list_view);
        ListView list = pull.getRefreshableView();
        // The first page holds up to 10 rows: a total of 13 waits for 10 first, and then
        // startRefresh(false) must bring the list to all 13; a total of 10 or less never pages.
        waitForRows(list, Math.min(total, 10));
        if (total > 10) {
            pull.startRefresh(false);
            waitForRows(list, total);
        }
        return list;
    }

    @Test
    public void discoveryTabFollowsTheAppsFunctionsShowsUnreadCountsAndOpensPagedLists() {
        // With "7,8" the tab shows three entries; "7,8,9" below adds 活动 at the top.
        backend.createApp("7,8");
        final long uid = AccountManager.getUserInfo2().uid;
        discovery.addMessage("新资讯", "刚刚发布");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_discover).getVisibility());
        main.findViewById(R.id.main_bottom_discover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView entries = (ListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_discover).getView().findViewById(R.id.discovery_list);
        assertEquals(Arrays.asList("精华资讯", "门店", "学校"), names(entries));

        // the app gains the 活动 function; repeated refreshes add nothing
        backend.createApp("7,8,9");
        // Three refresh events must still add 活动 only once.
        for (int i = 0; i < 3; i++) {
            EventBus.getDefault().post(new CounterHolder(CounterHolder.STATE_ACTIVE));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("活动", "精华资讯", "门店", "学校"), names(entries));
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Row 0 must show the stub's unread action count, and row 1 must show 13.
                return String.valueOf(discovery.unreadActions(uid)).equals(badge(entries, 0))
                        && "13".equals(badge(entries, 1));
            }
        });

        ListView actions = openEntry(main, entries, 0, ActionListActivity.class, discovery.actionIds().size());
        assertEquals(discovery.action(discovery.actionIds().get(0)).subject, text(actions, 0, R.id.actionName_TextView));
        // an action opens its page in the app's web screen
        actions.performItemClick(null, 0, 0);
        // Tapping an action opens the web screen with that action's URL.
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(discovery.action(discovery.actionIds().get(0)).url, page.getStringExtra(WebViewActivity.EXTRA_LOAD_URL));
        ListView messages = openEntry(main, entries, 1, ActionListActivity.class, 13);
        // The message added in this test heads the messages list.
        assertEquals("新资讯", text(messages, 0, R.id.actionName_TextView));
        openEntry(main, entries, 2, ShopListActivity.class, discovery.shopIds().size());
        openEntry(main, entries, 3, ShopListActivity.class, discovery.schoolIds().size());

        // back on the tab, the lists read clear the badges
        controller.pause().resume();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return badge(entries, 0) == null && badge(entries, 1) == null;
            }
        });
        assertEquals(0, discovery.unreadActions(uid));
        assertEquals(0, discovery.unreadMessages(uid));
    }
}
