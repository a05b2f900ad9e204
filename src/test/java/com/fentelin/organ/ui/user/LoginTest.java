/*
 * Robolectric tests for phone login, SMS registration, password reset and WeChat or QQ sign-in,
 * run against an in-process TestBackend. setUp gives each test a fresh backend and resets
 * WXAPIFactory and Tencent, whose static settings (installed flag, queued answers) would otherwise
 * carry over between tests. Form errors are asserted from the latest toast at once, because they
 * are raised before any request. Steps that depend on the server are awaited with the static
 * helpers, which MineTest and FamilyTest import as well.
 */
package com.fentelin.organ.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.fentelin.base.TestBackend;
import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.organ.R;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String MOBILE = "13800000001";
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
     * The view with this id must be an EditText, or the cast throws.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Compares only the latest toast, so a toast with the same text shown earlier also satisfies
     * the wait.
     */
    static void waitForToast(final String text) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Used after actions that finish the screen only once a server reply has arrived.
     */
    static void waitForFinish(final Activity activity) {
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void phoneLoginChecksTheFormThenTheServerAnswer() {
        // Creates the account with password secret1, then logs out so LoginActivity starts signed
        // out.
        backend.login(MOBILE, "secret1");
        AccountManager.logout(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.layout_login).performClick();
        assertEquals(login.getString(R.string.login_error_empty_phone), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, MOBILE);
        type(login, R.id.et_password, "123");
        // "123" is rejected by the form; "wrong12" passes it, so the error "密码错误" only arrives
        // with the server's reply and is waited for.
        login.findViewById(R.id.layout_login).performClick();
        assertEquals(login.getString(R.string.login_error_invalid_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "wrong12");
        login.findViewById(R.id.layout_login).performClick();
        waitForToast("密码错误");
        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.layout_login).performClick();
        waitForFinish(login);
        // A successful login sets RESULT_OK and leaves AccountManager holding a uid above 0.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AccountManager.getUserInfo2().uid > 0);
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Seven digits fail the phone check, so no SMS code is requested.
        type(register, R.id.et_phone, "1380000");
        register.findViewById(R.id.tv_verification_code).performClick();
        assertEquals(register.getString(R.string.login_error_invalid_phone), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_phone, MOBILE);
        register.findViewById(R.id.tv_verification_code).performClick();
        // The full mobile asks the server for a code, which the accounts store then records.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return backend.server.accounts().smsCode(MOBILE) != null;
            }
        });
        // A wrong code, with the passwords otherwise valid, gives the SMS-code prompt; the later
        // steps go on to check password length and then the match with the confirmation.
        type(register, R.id.et_verification_code, "12");
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_confirm_password, "secret1");
        register.findViewById(R.id.tv_login_next).performClick();
        assertEquals(register.getString(R.string.login_prompt_sms_code), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_verification_code, backend.server.accounts().smsCode(MOBILE));
        type(register, R.id.et_password, "123");
        register.findViewById(R.id.tv_login_next).performClick();
        assertEquals(register.getString(R.string.login_error_invalid_password), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_password, "secret1");
        type(register, R.id.et_confirm_password, "secret2");
        register.findViewById(R.id.tv_login_next).performClick();
        assertEquals(register.getString(R.string.login_error_different_password), ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_confirm_password, "secret1");
        register.findViewById(R.id.tv_login_next).performClick();
        waitForFinish(register);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

        // the login entry logs in again with the registered account, then asks for an app
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        main.findViewById(R.id.login_phone).performClick();
        Intent phone = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(phone, Activity.RESULT_OK, new Intent().putExtra("relogin", 1));
        final LoginMainActivity screen = main;
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity leaves the intent queued, so each poll can look at it
                // again.
                Intent next = shadowOf(screen).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(SelectAppActivity.class.getName());
            }
        });
        assertEquals(MOBILE, AccountManager.getUserInfo2().username);
    }

    @Test
    public void resetPasswordWithSmsCode() {
        backend.login(MOBILE, "secret1");
        // The type extra set to 1 puts the screen in the forgot-password mode, which the action
        // bar title confirms.
        ModifyPasswordActivity reset = Robolectric.buildActivity(ModifyPasswordActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        assertEquals(reset.getString(R.string.modify_password_title_forget),
                ((TextView) reset.getSupportActionBar().getCustomView()).getText().toString());
        type(reset, R.id.et_modify_password_phone, MOBILE);
        // The code already stored for MOBILE; waiting for a different value shows a new code was
        // issued by this screen's request.
        final String registerCode = backend.server.accounts().smsCode(MOBILE);
        reset.findViewById(R.id.tv_modify_password_get_sms_code).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !registerCode.equals(backend.server.accounts().smsCode(MOBILE));
            }
        });
        type(reset, R.id.et_modify_password_sms_code, backend.server.accounts().smsCode(MOBILE));
        type(reset, R.id.et_modify_password_password, "fresh12");
        type(reset, R.id.et_modify_password_confirm, "fresh12");
        reset.findViewById(R.id.btn_modify_password_submit).performClick();
        waitForFinish(reset);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        // The server stores the MD5 of the password, so the new password is compared through
        // Accounts.md5.
        assertEquals(backend.server.accounts().findByUsername(MOBILE).passwordMd5,
                stubserver.Accounts.md5("fresh12"));
    }

    @Test
    public void wechatAndQqAnswerThroughTheirStandIns() {
        LoginMainActivity main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        // With nothing set up, WeChat reports it is not installed and QQ login fails with an error
        // toast.
        main.findViewById(R.id.login_weixin).performClick();
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.login_qq).performClick();
        waitForToast("QQ登录出错");

        WXAPIFactory.setInstalled(true);
        // With the app marked installed and an answer queued, the click starts WXEntryActivity on
        // the application, and building it delivers the auth code. An open id with no bound
        // account sets needsBinding and starts BindPhoneActivity.
        WXAPIFactory.setAuthAnswer("code1", "wx-open-1", "小明", "", "token1");
        main.findViewById(R.id.login_weixin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
        final LoginMainActivity screen = main;
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(screen).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(BindPhoneActivity.class.getName());
            }
        });
        assertTrue(AccountManager.needsBinding());

        // A registered account is created, and the same open id signs in again, which still needs
        // binding.
        backend.login(MOBILE, "secret1");
        long registered = AccountManager.getUserInfo2().uid;
        AccountManager.logout(true);
        AccountManager.loginByThirdParty(1, "wx-open-1", "小明", "", "token1", new TestBackend.Answer<RspLogin>());
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.needsBinding();
            }
        });
        // The BindPhoneActivity intent peeked earlier is still queued, so getNextStartedActivity
        // returns it here.
        final BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        type(bind, R.id.et_bind_phone_phone, MOBILE);
        final String oldCode = backend.server.accounts().smsCode(MOBILE);
        bind.findViewById(R.id.tv_bind_phone_get_sms_code).performClick();
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !oldCode.equals(backend.server.accounts().smsCode(MOBILE));
            }
        });
        type(bind, R.id.et_bind_phone_sms_code, backend.server.accounts().smsCode(MOBILE));
        bind.findViewById(R.id.btn_bind_phone_bind).performClick();
        waitForFinish(bind);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Binding by SMS attaches the WeChat identity to the registered account, so the session's
        // uid becomes that account's.
        assertEquals(registered, AccountManager.getUserInfo2().uid);
    }
}
