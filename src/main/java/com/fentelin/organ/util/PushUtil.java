/*
 * Registers with PushClient using the application context. Each new token is saved in Preference
 * and reported to the server together with the previous one, and each incoming message becomes a
 * local notification.
 */
package com.fentelin.organ.util;

import android.content.Context;

import com.fentelin.base.server.AccountManager;
import com.fentelin.base.util.AppLogger;
import com.fentelin.base.util.Preference;
import com.fentelin.organ.server.OrganApi;
import com.fentelin.organ.server.bean.user.NotificationBean;
import com.fentelin.organ.ui.WelcomeActivity;

import push.PushClient;

/**
 * 注册推送：拿到的 token 存起来并告诉服务器，收到的消息变成通知。
 */
public class PushUtil {
    /**
     * Incremented per message so each notification gets its own id within the process, for example
     * 1, 2, 3; it starts again at 1 after a restart.
     */
    private static int notificationId = 1;

    public static void start(final Context context, String username) {
        final Context appContext = context.getApplicationContext();
        AppLogger.d("push start for " + username);
        PushClient.register(appContext, new PushClient.Listener() {
            @Override
            public void onToken(String token) {
                // The old token is read before the new one is saved, so the server receives both;
                // swapping these lines would send the new token twice.
                String old = Preference.getInstance().getPushToken();
                Preference.getInstance().savePushToken(token);
                OrganApi.modifyToken(old, token, AccountManager.appId);
            }

            @Override
            public void onMessage(String title, String content, String payload) {
                NotificationUtils.createNotification(appContext, new NotificationBean(
                        notificationId++, title, content, title, WelcomeActivity.class, null));
            }
        });
    }
}
