/*
 * Application entry point that keeps a static handle to itself for context access and starts
 * analytics, the image loader and the session machinery once at launch. It also registers a
 * connectivity broadcast receiver that tells TaskManager to resume work. As session listener it
 * stops TaskManager on logout and sends the user to the login screen, with a flag that keeps the
 * redirect from running again inside itself.
 */
package com.fentelin.base;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.server.AnalyticsHelper;
import com.fentelin.base.server.task.TaskManager;
import com.fentelin.organ.ui.WelcomeActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class XltApplication extends Application implements AccountManager.SessionListener {
    /**
     * Null until onCreate runs; all three static getters return this same object.
     */
    private static XltApplication instance;
    private boolean toLogin;

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static XltApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so code reached from the calls below finds a non-null
        // context.
        instance = this;
        AnalyticsHelper.getInstance();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The listener is set before the refresh so that a session outcome from the refresh
        // reaches onLogin or onLogout.
        AccountManager.setListener(this);
        AccountManager.refreshSession();
        // 网络变化时恢复未完成的任务
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TaskManager.refreshNetwork();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
        TaskManager.stop();
        // 会话结束（如保存的登录被拒）时回到登录页；startLoginActivity 自身也会调用 onLogout
        if (!toLogin) {
            // While the login screen is being started, a nested onLogout sees this flag set and
            // only stops tasks, which ends the recursion.
            toLogin = true;
            WelcomeActivity.startLoginActivity();
            toLogin = false;
        }
    }
}
