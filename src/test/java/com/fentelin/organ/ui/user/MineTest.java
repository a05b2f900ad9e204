/*
 * Robolectric tests for the mine tab and the screens it opens: user info, settings, help, module
 * management, members and invites. appWithMember builds an app with the given modules, lets a
 * second account join with its invite code and leaves the owner logged in. As in FamilyTest,
 * started idles the main looper and pops the next started intent, and anything the server drives
 * is polled with waitFor. The type and toast helpers come from LoginTest, and every test gets a
 * fresh TestBackend plus reset WeChat and QQ settings.
 */
package com.fentelin.organ.ui.user;

import java.util.concurrent.Callable;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.widget.IndicationViewPager;
import com.fentelin.organ.R;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.RspAttentionUserApp;
import com.fentelin.organ.ui.MainActivity;
import com.fentelin.organ.ui.WebViewActivity;
import com.fentelin.organ.ui.feed.InviteAttentionActivity;
import com.fentelin.organ.ui.shop.ShoppingCartActivity;
import com.fentelin.organ.ui.user.myOrders.OrderPageViewActivity;
import com.fentelin.organ.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.Accounts;
import stubserver.Apps;
import stubserver.StubServer;

import static com.fentelin.base.TestBackend.waitFor;
import static com.fentelin.organ.ui.user.LoginTest.type;
import static com.fentelin.organ.ui.user.LoginTest.waitForFinish;
import static com.fentelin.organ.ui.user.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private static final String MOBILE = "13800000001";
    private static final String MEMBER = "13800000002";
    /**
     * Created in setUp and stopped in tearDown; one test also stops its server part midway to
     * exercise cached data.
     */
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
        WXAPIFactory.reset();
        Tencent.reset();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Idles so a click's startActivity has run, then pops the next started intent and checks its
     * target; consuming the intent keeps each later call aligned with the next click.
     */
    private static Intent started(Activity from, Class<?> target) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), next.getComponent().getClassName());
        return next;
    }

    private static View mineTab(MainActivity main) {
        // Idling commits the fragment switch, so the mine fragment's view exists when it is looked
        // up.
        main.findViewById(R.id.main_bottom_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_mine).getView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The owner's app with these modules, joined by a second user with its invite code; the owner is logged in. */
    private String appWithMember(String modules) {
        backend.login(MOBILE, "secret1");
        backend.completeProfile();
        backend.createApp(modules);
        // The invite code is read from the owner's current app right after createApp and is
        // returned to the caller.
        String code = AccountManager.getUserInfo2().app_cur.invitecode;
        AccountManager.logout(true);
        backend.login(MEMBER, "secret1");
        TestBackend.Answer<RspAttentionUserApp> joined = new TestBackend.Answer<RspAttentionUserApp>();
        // The join runs while MEMBER is logged in; the result is awaited before logging out, so
        // the membership exists when the owner logs back in.
        OrganApi.joinApp(code, joined);
        joined.await();
        AccountManager.logout(true);
        backend.login(MOBILE, "secret1");
        return code;
    }

    @Test
    public void mineTabShowsTheUserAndManagerEntriesAndOpensEachScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = mineTab(main);
        // While signed out, the login entry shows and the name is hidden; clicking it starts
        // LoginMainActivity with isEventPost set to true.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_name).getVisibility());
        tab.findViewById(R.id.tv_login).performClick();
        assertTrue(started(main, LoginMainActivity.class).getBooleanExtra("isEventPost", false));

        appWithMember("1,2");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab = mineTab(main);
        assertEquals(View.GONE, tab.findViewById(R.id.tv_login).getVisibility());
        assertEquals("张三", text(tab.findViewById(R.id.tv_name)));
        // No avatar has been uploaded, so the image comes from the R.mipmap.tx resource.
        assertEquals(R.mipmap.tx, shadowOf(((ImageView) tab.findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId());
        // ids and screens are parallel arrays: clicking ids[i] has to start screens[i]. They
        // include the three manager entries, which the owner sees and a member does not.
        int[] ids = {R.id.ll_avatar, R.id.iv_shopping, R.id.ll_topice, R.id.ll_collection, R.id.ll_order,
                R.id.ll_points, R.id.ll_setting, R.id.ll_model, R.id.ll_member, R.id.ll_approval};
        Class<?>[] screens = {UserInfoActivity.class, ShoppingCartActivity.class, MyTopicActivity.class,
                MyCollectionActivity.class, OrderPageViewActivity.class, MyPointsActivity.class, SettingActivity.class,
                ModelManagerActivity.class, MemberListActivity.class, ApprovalListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(View.VISIBLE, tab.findViewById(ids[i]).getVisibility());
            tab.findViewById(ids[i]).performClick();
            started(main, screens[i]);
        }

        // a member who joined by the invite code manages nothing
        AccountManager.logout(true);
        backend.login(MEMBER, "secret1");
        tab = mineTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        for (int id : new int[]{R.id.ll_model, R.id.ll_member, R.id.ll_approval}) {
            assertEquals(View.GONE, tab.findViewById(id).getVisibility());
        }
    }

    @Test
    public void userInfoUploadsTheAvatarChangesNameAndGenderAndListsMyBabies() {
        backend.login(MOBILE, "secret1");
        backend.completeProfile();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = mineTab(main);
        tab.findViewById(R.id.ll_avatar).performClick();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class,
                started(main, UserInfoActivity.class)).setup().get();
        ListView babies = (ListView) info.findViewById(R.id.lv_user_info_babies);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return babies.getAdapter() != null && babies.getAdapter().getCount() == 1;
            }
        });
        // The item text is the baby's name, a full-width space and "修改学校", because completeProfile
        // already gave the baby a school.
        assertEquals("小明　修改学校", babies.getAdapter().getItem(0));

        info.findViewById(R.id.iv_user_info_avatar).performClick();
        Intent open = started(info, CaptureAndPickActivity.class);
        CaptureAndPickActivity picker = Robolectric.buildActivity(CaptureAndPickActivity.class, open).setup().get();
        // The camera intent the picker started is answered with an 8×8 bitmap in the "data" extra;
        // the picker's own result is then forwarded to the info screen, which uploads it.
        picker.findViewById(R.id.capture_pick_camera).performClick();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        shadowOf(info).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        long uid = AccountManager.getUserInfo2().uid;
        Accounts.User user = backend.server.accounts().findByUsername(MOBILE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the server has an avatar for this uid and the session's avartar
                // matches the server's user record.
                return backend.server.mine().avatar(uid) != null && user.avartar.equals(AccountManager.getUserInfo2().avartar);
            }
        });
        // The mine tab is still alive underneath, and its avatar now shows the uploaded
        // 8-pixel-wide bitmap.
        ImageView avatar = (ImageView) tab.findViewById(R.id.iv_avatar);
        assertEquals(8, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        // Picking female is stored as gender 2, and the tab's name follows the saved realname.
        type(info, R.id.et_user_info_name, "李四");
        info.findViewById(R.id.rb_user_info_female).performClick();
        info.findViewById(R.id.btn_user_info_save).performClick();
        waitForToast(info.getString(R.string.user_info_saved));
        assertEquals("李四", user.realname);
        assertEquals(2, user.gender);
        assertEquals("李四", text(tab.findViewById(R.id.tv_name)));
    }

    @Test
    public void settingsBindAccountsChangeMobileHelpSuggestServiceAndLogOut() {
        backend.login(MOBILE, "secret1");
        Accounts.User user = backend.server.accounts().findByUsername(MOBILE);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The QQ row's text when bound, built from the same format strings; comparing against it
        // tells bound from unbound.
        String qqBound = setting.getString(R.string.setting_qq, setting.getString(R.string.setting_bound));
        // WeChat binding goes through WXEntryActivity as in login; both the server record and the
        // session flag must reach 1.
        WXAPIFactory.setAuthAnswer("code1", "wx-open-1", "小明", "", "token1");
        setting.findViewById(R.id.tv_setting_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.wxbind == 1 && AccountManager.getUserInfo2().wxbind == 1;
            }
        });
        Tencent.setLoginAnswer("0123456789ABCDEF0123456789ABCDEF", "qq-token");
        // The first click binds QQ with the queued answer; the second click on the bound row asks
        // to unbind, and confirming it clears qqbind.
        setting.findViewById(R.id.tv_setting_qq).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.qqbind == 1 && qqBound.equals(text(setting.findViewById(R.id.tv_setting_qq)));
            }
        });
        setting.findViewById(R.id.tv_setting_qq).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.qqbind == 0 && !qqBound.equals(text(setting.findViewById(R.id.tv_setting_qq)));
            }
        });
        String mobile = "13900000009";
        type(setting, R.id.et_setting_mobile, mobile);
        setting.findViewById(R.id.tv_setting_get_sms_code).performClick();
        // the answer's toast first, so that it can't come after the change's
        waitForToast(setting.getString(R.string.setting_sms_sent));
        // The code is read from the server for the new number; after the change the account's
        // username is that number.
        type(setting, R.id.et_setting_sms_code, backend.server.accounts().smsCode(mobile));
        setting.findViewById(R.id.btn_setting_change_mobile).performClick();
        waitForToast(setting.getString(R.string.setting_mobile_changed));
        assertEquals(mobile, user.username);

        setting.findViewById(R.id.tv_setting_help).performClick();
        HelperListActivity help = Robolectric.buildActivity(HelperListActivity.class,
                started(setting, HelperListActivity.class)).setup().get();
        IndicationViewPager pager = (IndicationViewPager) help.findViewById(R.id.indication_view_pager);
        // The help tabs come from the server, so the test waits for two before switching to the
        // second.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getTabs().getChildCount() == 2;
            }
        });
        pager.getTabs().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView articles = (ListView) help.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list);
        // populateItems lays out the list's children so getChildAt can reach row 1, whose click
        // passes the article's load_url.
        shadowOf(articles).populateItems();
        assertEquals("制作成长书", text(articles.getChildAt(1).findViewById(R.id.tv_title)));
        articles.performItemClick(articles.getChildAt(1), 1, 1);
        assertEquals("my.php?mod=helpinfo&aid=12", started(help, WebViewActivity.class).getStringExtra("load_url"));

        type(setting, R.id.et_setting_suggestion, "希望增加夜间模式");
        setting.findViewById(R.id.btn_setting_suggestion).performClick();
        waitForToast(setting.getString(R.string.setting_suggestion_sent));
        assertEquals("希望增加夜间模式", backend.server.mine().suggestions().get(0).content);

        // customer service, then from the cache while the stand-in is down
        String service = setting.getString(R.string.setting_service_info, "800012345", "400-000-0000", "123456789");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.equals(text(setting.findViewById(R.id.tv_setting_service)));
            }
        });
        // With the server stopped, a new settings screen still shows the same line, so it has to
        // come from the cache.
        backend.server.stop();
        SettingActivity offline = Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.equals(text(offline.findViewById(R.id.tv_setting_service)));
            }
        });
        // Logout works offline: the screen finishes, the session uid becomes 0 and
        // LoginMainActivity starts on the application.
        offline.findViewById(R.id.btn_setting_logout).performClick();
        assertTrue(offline.isFinishing());
        assertEquals(0, AccountManager.getUserInfo2().uid);
        assertEquals(LoginMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void managerEditsModulesWithPreviewRemovesMembersAndInvites() {
        String code = appWithMember("1");
        ModelManagerActivity modules = Robolectric.buildActivity(ModelManagerActivity.class).setup().get();
        ListView list = (ListView) modules.findViewById(R.id.list);
        // populateItems runs before each lookup because the add click changes the adapter and the
        // rows are laid out again; after adding and removing on row 1, the saved modules are
        // exactly [2].
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.iv_add).performClick();
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.iv_subtraction).performClick();
        shadowOf(modules).clickMenuItem(R.id.menu_preview);
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class,
                started(modules, PreviewActivity.class)).setup();
        // The preview reflects the unsaved choice: the shop tab shows and the school tab is gone.
        assertEquals(View.VISIBLE, preview.get().findViewById(R.id.main_bottom_shop).getVisibility());
        assertEquals(View.GONE, preview.get().findViewById(R.id.main_bottom_school).getVisibility());
        preview.destroy();
        // answered with nothing: the screen says so and stays
        backend.server.route("my.php", "addmodel", new StubServer.Handler() {
            @Override
            public Object handle(StubServer.Request req) {
                return null;
            }
        });
        shadowOf(modules).clickMenuItem(R.id.menu_finish);
        waitForToast("修改失败");
        assertTrue(!modules.isFinishing());
        backend.server.route("my.php", "addmodel", backend.server.apps());
        shadowOf(modules).clickMenuItem(R.id.menu_finish);
        waitForFinish(modules);
        Apps.App app = backend.server.apps().appByInviteCode(code);
        assertEquals(Arrays.asList(2), app.modules);

        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        SwipeMenuListView rows = (SwipeMenuListView) members.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list shows both the owner and MEMBER; the owner is row 0.
                return rows.getAdapter().getCount() == 2;
            }
        });
        shadowOf(rows).populateItems();
        assertEquals(MEMBER, text(rows.getChildAt(1).findViewById(R.id.tv_name)));
        rows.openMenu(0);
        // Row 0 is the owner, who is told at once that one cannot delete oneself; row 1 is removed
        // after the dialog, on the server and in the adapter.
        rows.getChildAt(0).findViewWithTag("删除").performClick();
        assertEquals("不能删除自己", ShadowToast.getTextOfLatestToast());
        rows.openMenu(1);
        rows.getChildAt(1).findViewWithTag("删除").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_positive).performClick();
        long member = backend.server.accounts().findByUsername(MEMBER).uid;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !backend.server.apps().isMember(app.appboxid, member) && rows.getAdapter().getCount() == 1;
            }
        });
        shadowOf(members).clickMenuItem(R.id.menu_invite);
        Intent invite = started(members, InviteAttentionActivity.class);
        // The invite intent carries the app's appboxId; both the screen and its "invite" dialog
        // fragment show the same invite code.
        assertEquals(app.appboxid, invite.getLongExtra("appboxId", 0));
        InviteAttentionActivity screen = Robolectric.buildActivity(InviteAttentionActivity.class, invite).setup().get();
        assertEquals(code, text(screen.findViewById(R.id.tv_invite_attention_code)));
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("invite").getView();
        assertEquals(code, text(dialog.findViewById(R.id.tv_invite_code)));
    }
}
