/*
 * Robolectric tests that run AccountManager's account flows end to end against an in-process
 * server: registration with SMS codes, login by password and by stored credentials, password
 * reset, third-party login with binding and unbinding, and session restore after a simulated new
 * process. Each test gets a fresh TestBackend in setUp and stops it in tearDown, so both the
 * statics and the server's data start empty. The private helpers chain sendSmsCode, register and
 * loginByPassword as the screens do, and take each SMS code straight from the server's account
 * store.
 */
package com.fentelin.base.server;

import com.fentelin.base.TestBackend;
import com.fentelin.base.TestBackend.Answer;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.RspLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric provides the Android classes and the main looper that TestBackend idles.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private static final String MOBILE = "13800000001";
    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private String smsCode(String mobile) {
        Answer<ObjectCode> sent = new Answer<ObjectCode>();
        AccountManager.sendSmsCode(mobile, 0, sent);
        assertNull(sent.await().error);
        // The code is taken from the server, and it is valid only because the send was asserted to
        // succeed first.
        return backend.server.accounts().smsCode(mobile);
    }

    private void register(String mobile, String password) {
        Answer<ObjectCode> reg = new Answer<ObjectCode>();
        AccountManager.register(mobile, password, smsCode(mobile), reg);
        assertNull(reg.await().error);
    }

    private Answer<RspLogin> login(String mobile, String password) {
        Answer<RspLogin> answer = new Answer<RspLogin>();
        AccountManager.loginByPassword(mobile, password, answer);
        // The answer is returned unchecked, so callers can assert either success or a specific
        // error.
        return answer.await();
    }

    @Test
    public void registerLogInAndLogInAgainFromStoredCredentials() {
        Answer<ObjectCode> wrongCode = new Answer<ObjectCode>();
        AccountManager.register(MOBILE, "secret", "000000", wrongCode);
        // Registering with a code that was never sent for this number is refused, and the test
        // expects error 104.
        assertEquals(104, wrongCode.await().error.getCode());

        register(MOBILE, "secret");
        Answer<RspLogin> login = login(MOBILE, "secret");
        assertNull(login.error);
        // A successful login has to leave a positive uid and the mobile as username in the cached
        // user info.
        long uid = AccountManager.getUserInfo2().uid;
        assertTrue(uid > 0);
        assertEquals(MOBILE, AccountManager.getUserInfo2().username);
        assertFalse(AccountManager.needsLogin());

        Answer<RspLogin> again = new Answer<RspLogin>();
        // loginWithCurrent logs in again from what the first login stored; the matching uid shows
        // it used this account.
        AccountManager.loginWithCurrent(true, again);
        assertNull(again.await().error);
        assertEquals(uid, again.response.member.uid);
    }

    @Test
    public void wrongPasswordIsRefusedAndAFatalCodeLogsOut() {
        register(MOBILE, "secret");
        assertNull(login(MOBILE, "secret").error);

        Answer<RspLogin> wrong = login(MOBILE, "nope");
        // A wrong password is expected to give 102 together with this message.
        assertEquals(102, wrong.error.getCode());
        assertEquals("密码错误", wrong.error.getMessage());
        // a failed login keeps the stored session
        assertFalse(AccountManager.needsLogin());

        // the password changes on another device: the stored credentials are now fatal
        backend.server.accounts().findByUsername(MOBILE).passwordMd5 = Accounts.md5("other");
        AccountManager.loginWithCurrent(true, new Answer<RspLogin>());
        // The test waits on the cached login instead of the answer, which checks the side effect:
        // after the refused login, AccountManager has cleared its own session.
        TestBackend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.getLoginResponse() == null;
            }
        });
        assertTrue(AccountManager.needsLogin());
    }

    @Test
    public void resetPasswordWithSmsCodeThenLogInWithTheNewOne() {
        register(MOBILE, "secret");
        Answer<ObjectCode> reset = new Answer<ObjectCode>();
        // smsCode is evaluated before resetPassword is called, so a fresh code exists when the
        // reset is sent.
        AccountManager.resetPassword(MOBILE, "fresh", smsCode(MOBILE), 1, reset);
        assertNull(reset.await().error);

        // The old password now fails with 102 and the new one works.
        assertEquals(102, login(MOBILE, "secret").error.getCode());
        assertNull(login(MOBILE, "fresh").error);
    }

    @Test
    public void thirdPartyLoginBindsAndChangesBinds() {
        register(MOBILE, "secret");
        // The uid is read from the server's own records, so the client's uid after binding can be
        // compared with it.
        long registered = backend.server.accounts().findByUsername(MOBILE).uid;

        Answer<RspLogin> wx = new Answer<RspLogin>();
        // A third-party login for an unknown open id succeeds, but the user still needs a bound
        // mobile.
        AccountManager.loginByThirdParty(1, "wx-open-1", "小明", "", "token", wx);
        assertNull(wx.await().error);
        assertTrue(AccountManager.needsBinding());

        Answer<RspLogin> bind = new Answer<RspLogin>();
        // Binding the registered mobile moves the session onto that existing account, which the
        // matching uid shows.
        AccountManager.bindMobile(MOBILE, smsCode(MOBILE), bind);
        assertNull(bind.await().error);
        assertEquals(registered, AccountManager.getUserInfo2().uid);
        assertFalse(AccountManager.needsBinding());

        Answer<String> cancel = new Answer<String>();
        AccountManager.cancelBind(1, cancel);
        assertNull(cancel.await().error);
        assertEquals(0, AccountManager.getUserInfo2().wxbind);
        // The unbinding is checked on both sides: the cached user and the server record both show
        // wxbind 0.
        assertEquals(0, backend.server.accounts().findByUsername(MOBILE).wxbind);

        Answer<String> wechat = new Answer<String>();
        // Binding again by code sets wxbind back to 1, and binding with the qq string sets qqbind
        // to 1.
        AccountManager.bindWechat("wx-code-2", wechat);
        assertNull(wechat.await().error);
        assertEquals(1, AccountManager.getUserInfo2().wxbind);
        Answer<String> qq = new Answer<String>();
        AccountManager.bindQq("0123456789ABCDEF0123456789ABCDEF", qq);
        assertNull(qq.await().error);
        assertEquals(1, AccountManager.getUserInfo2().qqbind);

        Answer<ObjectCode> change = new Answer<ObjectCode>();
        AccountManager.changeBindMobile("13900000002", smsCode("13900000002"), change);
        assertNull(change.await().error);
        // After the change, the server finds the same uid under the new number.
        assertEquals(registered, backend.server.accounts().findByUsername("13900000002").uid);

        // a new third-party account without a mobile gets a user of its own
        Answer<RspLogin> qqLogin = new Answer<RspLogin>();
        AccountManager.loginByThirdParty(2, "qq-open-3", "小红", "", "token", qqLogin);
        assertNull(qqLogin.await().error);
        Answer<RspLogin> create = new Answer<RspLogin>();
        // bindMobile with a null mobile and code creates a new account instead of binding an
        // existing one, so its uid differs from the registered user's.
        AccountManager.bindMobile(null, null, create);
        assertNull(create.await().error);
        assertFalse(AccountManager.needsBinding());
        assertTrue(AccountManager.getUserInfo2().uid != registered);
    }

    @Test
    public void sessionIsClearedOnLogoutAndRestoredInANewProcess() {
        register(MOBILE, "secret");
        assertNull(login(MOBILE, "secret").error);
        long uid = AccountManager.getUserInfo2().uid;

        // Only the statics are cleared; refreshSession is called without a callback and checked at
        // once, so it restores the same uid synchronously.
        TestBackend.newProcess();
        AccountManager.refreshSession();
        assertEquals(uid, AccountManager.getUserInfo2().uid);
        assertFalse(AccountManager.needsLogin());
        assertFalse(AccountManager.needsBinding());

        // After logout the cached login is gone, and the test expects a later change of the bound
        // mobile to fail with 501.
        AccountManager.logout(true);
        assertNull(AccountManager.getLoginResponse());
        assertTrue(AccountManager.needsLogin());
        Answer<ObjectCode> change = new Answer<ObjectCode>();
        AccountManager.changeBindMobile("13900000002", smsCode("13900000002"), change);
        assertEquals(501, change.await().error.getCode());
    }
}
