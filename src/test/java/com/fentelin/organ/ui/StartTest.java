/*
 * Drives the app's start-up through Robolectric against a TestBackend stub server. It checks which
 * screen the welcome activity leads to on a first start, with a stored login, with a refused login
 * and with an incomplete profile, then covers the main screen's tabs, invite dialog and back
 * handling, and push delivery. Each test gets a new backend in setUp, stopped in tearDown. Tests
 * for a returning user set up account state first and then call restartApp, so only stored state
 * carries over. Screen changes are seen as started intents, and asynchronous work is awaited with
 * TestBackend.waitFor or by idling the main looper.
 */
package com.fentelin.organ.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.util.Preference;
import com.fentelin.organ.R;
import com.fentelin.organ.ui.user.LoginActivity;
import com.fentelin.organ.ui.user.LoginMainActivity;
import com.fentelin.organ.ui.user.PerfectPersonalInfoActivity;
import com.fentelin.organ.util.AppManager;
import com.fentelin.organ.util.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import push.PushClient;
import stubserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static final String MOBILE = "13800000001";

    /**
     * Polls with peek so the intent stays queued; callers that need it take it afterwards with
     * getNextStartedActivity.
     */
    private static void waitForStart(final Activity from, final Class<?> target) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(from).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(target.getName());
            }
        });
    }

    /**
     * The state a new process of the app starts with: only what is stored survives.
     */
    private static void restartApp() {
        // Set before newProcess so the flag is part of the stored state that survives, and the
        // restarted app skips the splash that a first start shows.
        Preference.getInstance().setGuideDone("splash");
        TestBackend.newProcess();
        // Once process state is reset, the session and the app manager are rebuilt from what was
        // stored.
        AccountManager.refreshSession();
        AppManager.getInstance().init();
    }

    private static boolean shown(MainActivity main, int fragmentId) {
        // Throws if no fragment has that id, so it only suits the tab fragments that the main
        // screen adds.
        return !main.getSupportFragmentManager().findFragmentById(fragmentId).isHidden();
    }

    @Test
    public void firstStartShowsTheSplashThenTheLoginScreen() {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits for both the splash dialog and a non-empty cached home advertisement before the
        // click below uses them.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.getSupportFragmentManager().findFragmentByTag("SplashDialog") != null
                        && !CacheManager.getInstance().getHomeAdvertisement().isEmpty();
            }
        });
        // Showing the splash clears its guide flag, so the next start does not show it again.
        assertFalse(Preference.getInstance().isNeedGuide("splash"));
        Fragment splash = welcome.getSupportFragmentManager().findFragmentByTag("SplashDialog");
        // With no stored login, the splash's button leads to the login choice screen.
        splash.getView().findViewById(R.id.splash_in).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedLoginGoesStraightOnAndTheCachedAdShows() {
        backend.login(MOBILE, "secret1");
        backend.completeProfile();
        backend.createApp("1,2");
        restartApp();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitForStart(welcome, MainActivity.class);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first main screen after the restart shows no ad dialog; a second one does, once the
        // main looper has run its pending work.
        assertNull(first.getSupportFragmentManager().findFragmentByTag("HomeAdvertisementDialog"));
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(second.getSupportFragmentManager().findFragmentByTag("HomeAdvertisementDialog"));
    }

    @Test
    public void refusedStoredLoginGoesToTheLoginScreenWhereTheNewPasswordLogsIn() {
        backend.login(MOBILE, "secret1");
        backend.completeProfile();
        backend.createApp("1");
        // the password is reset from another phone
        backend.server.accounts().findByUsername(MOBILE).passwordMd5 = Accounts.md5("fresh12");
        restartApp();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The welcome activity is not kept, so the started intent is read from the application's
        // shadow.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginMainActivity.class.getName(), started.getComponent().getClassName());
        LoginMainActivity loginMain = Robolectric.buildActivity(LoginMainActivity.class, started).setup().get();
        loginMain.findViewById(R.id.login_phone).performClick();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(loginMain).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.et_password)).setText("fresh12");
        // The new password logs in: the screen finishes with RESULT_OK, and the account is stored
        // under the same username.
        login.findViewById(R.id.layout_login).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MOBILE, AccountManager.getUserInfo2().username);
    }

    @Test
    public void personalInfoIsAskedForWhenIncomplete() {
        backend.login(MOBILE, "secret1");
        backend.createApp("1");
        restartApp();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitForStart(welcome, PerfectPersonalInfoActivity.class);
        Intent ask = shadowOf(welcome).getNextStartedActivity();
        final PerfectPersonalInfoActivity info = Robolectric.buildActivity(PerfectPersonalInfoActivity.class, ask).setup().get();
        // The school spinner is filled asynchronously, so the form is only submitted once it has
        // entries.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Spinner school = (Spinner) info.findViewById(R.id.sp_perfect_info_school);
                return school.getAdapter() != null && school.getAdapter().getCount() > 0;
            }
        });
        ((EditText) info.findViewById(R.id.et_perfect_info_realname)).setText("张三");
        ((EditText) info.findViewById(R.id.et_perfect_info_baby_name)).setText("小明");
        info.findViewById(R.id.btn_perfect_info_submit).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.isFinishing();
            }
        });
        long uid = AccountManager.getUserInfo2().uid;
        // The baby name typed on the form reaches the stub server's profile for this user.
        assertEquals("小明", backend.server.profiles().baby(uid).name);
        // Handing RESULT_OK back to the welcome screen lets it go on to the main screen.
        shadowOf(welcome).receiveResult(ask, Activity.RESULT_OK, null);
        waitForStart(welcome, MainActivity.class);
    }

    @Test
    public void mainScreenShowsTheTabsOfTheAppsModels() {
        backend.login(MOBILE, "secret1");
        backend.completeProfile();
        backend.createApp("1,2");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_SHOW_INVITE, true)).setup();
        MainActivity main = controller.get();
        // With the app created from "1,2", only the school and shop tabs show, and school is shown
        // first.
        assertEquals(View.GONE, main.findViewById(R.id.main_bottom_feed).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_school).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_bottom_shop).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_bottom_discover).getVisibility());
        assertTrue(shown(main, R.id.main_fragment_school));
        main.findViewById(R.id.main_bottom_shop).performClick();
        // Tab switching goes through fragment transactions, which take effect only once the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main, R.id.main_fragment_shop));
        assertFalse(shown(main, R.id.main_fragment_school));

        // the invite dialog after creating an app, and only the restored one after a rotation
        main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        int invites = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            invites += "invite".equals(f.getTag()) ? 1 : 0;
        }
        assertEquals(1, invites);
        DialogFragment invite = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("invite");
        // The dialog shows the current app's invite code, and its phone option puts that code in
        // the SMS text.
        String code = AccountManager.getUserInfo2().app_cur.invitecode;
        assertEquals(code, ((TextView) invite.getView().findViewById(R.id.tv_invite_code)).getText().toString());
        invite.getView().findViewById(R.id.ll_invite_phone).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("sms_body").contains(code));

        // The first back press only warns with a toast; the second finishes the screen.
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // lastFragmentId names a bottom button, and the screen opens with the matching shop
        // fragment shown.
        MainActivity saved = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("lastFragmentId", R.id.main_bottom_shop)).setup().get();
        assertTrue(shown(saved, R.id.main_fragment_shop));
    }

    @Test
    public void pushedMessageBecomesANotification() {
        backend.login(MOBILE, "secret1");
        backend.completeProfile();
        backend.createApp("1");
        Robolectric.buildActivity(MainActivity.class).setup();
        final long uid = AccountManager.getUserInfo2().uid;
        // The main screen registers its push token with the server asynchronously, and the stored
        // token must equal the one the server received.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.server.profiles().pushToken(uid) != null;
            }
        });
        assertEquals(Preference.getInstance().getPushToken(), backend.server.profiles().pushToken(uid).token);
        // A delivered push becomes a notification whose content text is the second argument, the
        // message body.
        PushClient.deliver("新消息", "明天开家长会", "");
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("明天开家长会", shadowOf(notification).getContentText().toString());
    }
}
