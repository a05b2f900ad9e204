/*
 * Every test builds one TestBackend in setUp and calls stop in tearDown. Both ends null the app's
 * static singletons by reflection, so state from one test cannot leak into the next. The helper
 * flows login, completeProfile and createApp drive the real client APIs in the order the screens
 * do. They block on Answer, whose await idles the Robolectric main looper until the callback has
 * run or 30 seconds have passed.
 */
package com.fentelin.base;

import android.os.Looper;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.AnalyticsHelper;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.server.task.TaskManager;
import com.fentelin.base.server.bean.BabyData;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.ReqAppInfo;
import com.fentelin.organ.server.bean.user.RspAppData;
import com.fentelin.organ.server.bean.user.RspObject;
import com.fentelin.organ.util.AppManager;
import com.fentelin.organ.util.CacheManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in in-process, points AppConfig at it, and waits for answers that
 * arrive on the main looper. Each test is a new process for the app's static state.
 */
public class TestBackend {
    public final StubServer server;

    public TestBackend() {
        // Static state is cleared before anything in this test touches it.
        newProcess();
        // -Dorgan.backend=URL runs against a stand-in started by hand instead of an in-process one
        String url = System.getProperty("organ.backend");
        // With port 0 the actual port is read back from port(); when the property is set, no
        // server is started and server stays null.
        server = url == null ? StubServer.start(0) : null;
        AppConfig.BASE_URL = url != null ? url : "http://127.0.0.1:" + server.port() + "/";
        // URL_PREFIX is pointed at the same address as BASE_URL.
        AppConfig.URL_PREFIX = AppConfig.BASE_URL;
    }

    public void stop() {
        // Requests are stopped first, then the server, and then the statics are cleared again, so
        // the next test inherits nothing from this one.
        TaskManager.stop();
        if (server != null) {
            server.stop();
        }
        newProcess();
    }

    /**
     * Registers a user with an SMS code and logs in, as the register and login screens do.
     */
    public void login(String mobile, String password) {
        Answer<ObjectCode> sent = new Answer<ObjectCode>();
        AccountManager.sendSmsCode(mobile, 1, sent);
        sent.await();
        Answer<ObjectCode> reg = new Answer<ObjectCode>();
        // The code is read from the server's account store instead of any message, and it exists
        // only because the send above was awaited first.
        AccountManager.register(mobile, password, server.accounts().smsCode(mobile), reg);
        reg.await();
        Answer<RspLogin> login = new Answer<RspLogin>();
        AccountManager.loginByPassword(mobile, password, login);
        // Only the login result is asserted; a failed send or register shows up here as a login
        // error.
        assertNull(login.await().error);
    }

    /**
     * Drops what a new process would not have: the cached login and authority, the database
     * handle of an earlier application and the screens still registered for events.
     */
    public static void newProcess() {
        // loginResponse is reachable and cleared directly; the other fields are private statics,
        // nulled by reflection.
        AccountManager.loginResponse = null;
        setStatic(AccountManager.class, "authority");
        setStatic(AnalyticsHelper.class, "instance");
        setStatic(CacheManager.class, "instance");
        // With the default instance nulled, the next getDefault builds a new bus, which drops
        // every subscriber registered in earlier tests.
        setStatic(EventBus.class, "defaultInstance");
    }

    /**
     * A missing field or an access failure becomes a RuntimeException, so a renamed field makes
     * every test fail at setup.
     */
    private static void setStatic(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            // The null receiver works because every field passed here is static.
            f.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets the user's name and baby with its school, as the personal info screen does.
     */
    public void completeProfile() {
        BabyData baby = new BabyData();
        baby.name = "小明";
        baby.schoolid = 1;
        Answer<RspObject> info = new Answer<RspObject>();
        OrganApi.modifyBabyInfo("张三", baby, info);
        assertNull(info.await().error);
        // The server's answer only confirms the save; the cached login is updated by hand and
        // stored again, so later calls see the name and the first baby the server returned.
        AccountManager.getLoginResponse().member.realname = "张三";
        AccountManager.getLoginResponse().member.baobaodata = info.response.baobaodata.getFirst();
        AccountManager.saveLoginResponse(AccountManager.getLoginResponse());
    }

    /**
     * Creates a private app with the given function ids, as the module screen does.
     */
    public void createApp(String modules) {
        Answer<RspAppData> created = new Answer<RspAppData>();
        OrganApi.getAppData(new ReqAppInfo(null, 2, null, modules), created);
        assertNull(created.await().error);
        // The returned app data goes into AppManager, so model and function checks later in the
        // same test see the new app.
        AppManager.getInstance().updateAppInfo(created.response.app_data);
    }

    public static void waitFor(Callable<Boolean> condition) {
        // The limit is checked on every pass; for example, a callback that never comes fails the
        // assertion after 30000 ms.
        long end = System.currentTimeMillis() + 30000;
        try {
            // The condition is checked before idling, so a condition that is already true returns
            // without running the looper.
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Robolectric runs main-looper work only when idled, so without this call the
                // callback would never set done.
                shadowOf(Looper.getMainLooper()).idle();
                // The short sleep gives the network threads time to post their results.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static class Answer<T> implements ResponseCallback<T> {
        public T response;
        public ServerError error;
        /**
         * volatile makes the write from the callback visible to the polling loop.
         */
        private volatile boolean done;

        @Override
        public void onResponse(T response, ServerError error) {
            this.response = response;
            this.error = error;
            // done is written last, so once await returns, response and error are already set.
            done = true;
        }

        public Answer<T> await() {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            // Returning this lets a call read the result in one chain, as in login.await().error.
            return this;
        }
    }
}
