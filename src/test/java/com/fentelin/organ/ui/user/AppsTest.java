/*
 * Drives the app-management screens under Robolectric against a stub server: joining an app by
 * invite code, creating one and choosing its modules, and switching, renaming, deleting, joining
 * and leaving apps. Each test gets a fresh TestBackend, logs a user in through it and steps
 * through screens built by hand, passing on the intents read from the previous screen and feeding
 * results back with receiveResult. Changes are checked on both sides: in AccountManager and
 * AppManager on the client and in the stub Apps store on the server.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.organ.R;
import com.fentelin.organ.ui.MainActivity;
import com.fentelin.organ.util.AppManager;
import com.handmark.pulltorefresh.library.PullToRefreshSlideListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.Apps;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * New for each test and stopped after it, so users and apps made in one test never reach
     * another.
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

    /**
     * Makes an app as the first user and logs out, so that the test can log in a second user who
     * joins that app with the returned code.
     */
    private String ownerInviteCode() {
        backend.login("13800000001", "secret1");
        backend.createApp("1,2");
        String code = AccountManager.getUserInfo2().app_cur.invitecode;
        AccountManager.logout(true);
        return code;
    }

    /**
     * Unlike the shop tests' helper this does not check the target class; callers check it where
     * it matters.
     */
    private static Intent started(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void noAppYetJoinsOneByInviteCode() {
        String code = ownerInviteCode();
        // The second user owns no app, so SelectAppActivity offers joining or creating.
        backend.login("13800000002", "secret1");
        SelectAppActivity select = Robolectric.buildActivity(SelectAppActivity.class).setup().get();
        select.findViewById(R.id.haveInviteCode).performClick();
        Intent join = started(select);
        final AttentionUserAppActivity attention = Robolectric.buildActivity(AttentionUserAppActivity.class, join).setup().get();
        ((EditText) attention.findViewById(R.id.et_attention_app_invite_code)).setText(code);
        attention.findViewById(R.id.btn_attention_app_join).performClick();
        LoginTest.waitForFinish(attention);
        // The select screen must close once the join screen reports RESULT_OK, and the joined app
        // becomes the current one.
        shadowOf(select).receiveResult(join, Activity.RESULT_OK, null);
        assertTrue(select.isFinishing());
        assertEquals(code, AccountManager.getUserInfo2().app_cur.invitecode);
        // The models of the joined app were loaded into AppManager as well, not only its invite
        // code.
        assertTrue(AppManager.getInstance().hasModel(AppManager.Model.SCHOOL));
    }

    @Test
    public void noAppYetCreatesOneWithItsModules() {
        backend.login("13800000001", "secret1");
        SelectAppActivity select = Robolectric.buildActivity(SelectAppActivity.class).setup().get();
        select.findViewById(R.id.createPrivateApplication).performClick();
        CreateAppActivity create = Robolectric.buildActivity(CreateAppActivity.class, started(select)).setup().get();
        GridView types = (GridView) create.findViewById(R.id.gv);
        // The first app type opens the module choice.
        types.performItemClick(types.getChildAt(0), 0, 0);
        final SelectModelActivity modules = Robolectric.buildActivity(SelectModelActivity.class, started(create)).setup().get();
        ExpandableListView list = (ExpandableListView) modules.findViewById(R.id.list);
        // remove default modules until one is left: the last one stays
        int defaults = list.getExpandableListAdapter().getChildrenCount(0);
        for (int i = 0; i < defaults; i++) {
            View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
            row.findViewById(R.id.iv_subtraction).performClick();
        }
        assertEquals("最少选择一个功能模块", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // Read after the removals; finishing must not change how many models the account holds.
        final int kept = AccountManager.getUserInfo2().app_model.size();

        shadowOf(modules).clickMenuItem(R.id.menu_preview);
        // Opening and destroying the preview must end preview mode again.
        Robolectric.buildActivity(PreviewActivity.class, started(modules)).setup().destroy();
        assertFalse(AppManager.getInstance().isPreStatus());

        // Finishing closes the module screen and the create screen, and asks the select screen to
        // show the invite dialog.
        shadowOf(modules).clickMenuItem(R.id.menu_finish);
        LoginTest.waitForFinish(modules);
        assertTrue(create.isFinishing());
        assertTrue(shadowOf(select).getResultIntent().getBooleanExtra("show_invite_dialog", false));
        Apps.App app = backend.server.apps().currentApp(AccountManager.getUserInfo2().uid);
        assertEquals(1, app.modules.size());
        assertEquals(kept, AccountManager.getUserInfo2().app_model.size());
        // Only the one kept module gets a tab, so exactly one of the four bottom buttons is
        // visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int tabs = 0;
        for (int id : new int[]{R.id.main_bottom_feed, R.id.main_bottom_school, R.id.main_bottom_shop, R.id.main_bottom_discover}) {
            tabs += main.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, tabs);
    }

    @Test
    public void myAppsSwitchRenameDeleteLeaveAndAdd() {
        // An app owned by another user, kept for the later join.
        String otherCode = ownerInviteCode();
        backend.login("13800000002", "secret1");
        backend.createApp("1");
        long first = AccountManager.getUserInfo2().app_cur.appboxid;
        backend.createApp("2");
        // Each createApp makes the new app the current one, so the second app is current when the
        // screen opens.
        long second = AccountManager.getUserInfo2().app_cur.appboxid;
        final long uid = AccountManager.getUserInfo2().uid;

        final MyAppManagerActivity apps = Robolectric.buildActivity(MyAppManagerActivity.class,
                new Intent().putExtra("is_form_login", false)).setup().get();
        final SwipeMenuListView list = ((PullToRefreshSlideListView) apps.findViewById(R.id.list)).getRefreshableView();
        // Rows are laid out only after both apps arrived; getChildAt below needs that.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        shadowOf(list).populateItems();

        // a switch answered with nothing says so
        backend.server.route("my.php", "changeapp", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request req) {
                return null;
            }
        });
        list.performItemClick(list.getChildAt(0), 0, 0);
        LoginTest.waitForToast("请求失败，请重试");
        backend.server.route("my.php", "changeapp", backend.server.apps());

        // switch to the first app
        list.performItemClick(list.getChildAt(0), 0, 0);
        // A final copy, because the anonymous Callable can only read final locals.
        final long target = first;
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.getUserInfo2().app_cur.appboxid == target;
            }
        });

        // the current app cannot be deleted
        list.openMenu(0);
        list.getChildAt(0).findViewWithTag("删除").performClick();
        assertEquals("选中应用无法删除", ShadowToast.getTextOfLatestToast());

        // rename the second app
        list.openMenu(1);
        list.getChildAt(1).findViewWithTag("修改").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rename dialog is a DialogFragment found by its tag once the looper has run its
        // commit.
        DialogFragment modify = (DialogFragment) apps.getSupportFragmentManager().findFragmentByTag("modify_app");
        ((EditText) modify.getView().findViewById(R.id.et_msg)).setText("大一班");
        modify.getView().findViewById(R.id.tv_right).performClick();
        final long renamed = second;
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "大一班".equals(backend.server.apps().app(renamed).appname);
            }
        });

        // delete the second app, which this user created
        list.openMenu(1);
        list.getChildAt(1).findViewWithTag("删除").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment delete = (DialogFragment) apps.getSupportFragmentManager().findFragmentByTag("del_dialog");
        delete.getView().findViewById(R.id.tv_right).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.server.apps().app(renamed) == null && list.getAdapter().getCount() == 1;
            }
        });

        // add: a creator joins another app by invite code
        shadowOf(apps).clickMenuItem(R.id.menu_add);
        Intent add = started(apps);
        assertEquals(AttentionUserAppActivity.class.getName(), add.getComponent().getClassName());
        final AttentionUserAppActivity attention = Robolectric.buildActivity(AttentionUserAppActivity.class, add).setup().get();
        ((EditText) attention.findViewById(R.id.et_attention_app_invite_code)).setText(otherCode);
        attention.findViewById(R.id.btn_attention_app_join).performClick();
        LoginTest.waitForFinish(attention);
        // The list reloads after RESULT_OK and holds the own app and the joined one.
        shadowOf(apps).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(2, list.getAdapter().getCount());

        // leave the joined app after switching back to the own one
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.getUserInfo2().app_cur.appboxid == target;
            }
        });
        shadowOf(list).populateItems();
        list.openMenu(1);
        list.getChildAt(1).findViewWithTag("删除").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming in the delete dialog on the joined app takes this user out of it; the wait
        // ends when the server no longer counts them as a member.
        delete.getView().findViewById(R.id.tv_right).performClick();
        final Apps.App joined = backend.server.apps().appByInviteCode(otherCode);
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.server.apps().isMember(joined.appboxid, uid);
            }
        });
    }
}
