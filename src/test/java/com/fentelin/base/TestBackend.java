package com.fentelin.base;

import android.os.Looper;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.AnalyticsHelper;
import com.fentelin.base.server.ResponseCallback;
import com.fentelin.base.server.ServerError;
import com.fentelin.base.server.bean.ObjectCode;
import com.fentelin.base.server.bean.RspLogin;
import com.fentelin.base.server.task.TaskManager;
import com.fentelin.organ.util.CacheManager;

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
        newProcess();
        server = StubServer.start(0);
        AppConfig.BASE_URL = "http://127.0.0.1:" + server.port() + "/";
        AppConfig.URL_PREFIX = AppConfig.BASE_URL;
    }

    public void stop() {
        TaskManager.stop();
        server.stop();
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
        AccountManager.register(mobile, password, server.accounts().smsCode(mobile), reg);
        reg.await();
        Answer<RspLogin> login = new Answer<RspLogin>();
        AccountManager.loginByPassword(mobile, password, login);
        assertNull(login.await().error);
    }

    /**
     * Drops what a new process would not have: the cached login and authority and the database
     * handle of an earlier application.
     */
    public static void newProcess() {
        AccountManager.loginResponse = null;
        setStatic(AccountManager.class, "authority");
        setStatic(AnalyticsHelper.class, "instance");
        setStatic(CacheManager.class, "instance");
    }

    private static void setStatic(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static class Answer<T> implements ResponseCallback<T> {
        public T response;
        public ServerError error;
        private volatile boolean done;

        @Override
        public void onResponse(T response, ServerError error) {
            this.response = response;
            this.error = error;
            done = true;
        }

        public Answer<T> await() {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }
}
