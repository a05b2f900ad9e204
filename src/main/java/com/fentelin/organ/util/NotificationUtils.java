package com.fentelin.organ.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.support.v4.app.NotificationCompat;

import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.NotificationBean;

public class NotificationUtils {

    /**
     * The bean's id is both the notification id and the PendingIntent request code. Posting again
     * with the same id replaces the earlier notification.
     */
    public static void createNotification(Context ctx, NotificationBean notificationBean) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx)
                .e(true)
                .a(System.currentTimeMillis())
                .a(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .a(notificationBean.getTitle()).e(notificationBean.getTicker())
                .b(notificationBean.getContent());

        // Stays null when the bean names no target class.
        Intent intent = null;
        if (notificationBean.getIntentClass() != null) {
            intent = new Intent(ctx, notificationBean.getIntentClass());
        }
        if (notificationBean.getIntentExtr() != null) {
            intent.putExtras(notificationBean.getIntentExtr());
        }

        AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Silent ringer mode passes only the vibration default. Other modes add the default sound.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            b.c(Notification.DEFAULT_VIBRATE);
        } else {
            b.c(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        // FLAG_UPDATE_CURRENT gives a matching pending intent the new extras instead of the old
        // ones.
        PendingIntent contentIntent = PendingIntent
                .getActivity(ctx, notificationBean.getNotificationId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        b.a(contentIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationBean.getNotificationId(), b.c());

    }

    public static void removeNotification(Context ctx, int notificationId) {
        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationId);
    }

    public static void removeAll(Context ctx) {
        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

}
