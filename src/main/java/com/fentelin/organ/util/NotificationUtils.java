/*
 * Builds and posts a system notification from a NotificationBean, and cancels one or all of the
 * app's notifications. The bean's notification id serves both as the notification id and as the
 * pending intent's request code. Posting again with the same id therefore replaces the shown
 * notification and updates its tap target.
 */
package com.fentelin.organ.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fentelin.organ.R;
import com.fentelin.organ.server.bean.user.NotificationBean;

public class NotificationUtils {
    private static final String CHANNEL_ID = "message";

    public static void createNotification(Context ctx, NotificationBean notificationBean) {
        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating the same channel id on every call keeps an
        // existing channel's importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Auto-cancel removes the notification once it is tapped, and the launcher icon is used as
        // both the small and the large icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(notificationBean.getTitle()).setTicker(notificationBean.getTicker())
                .setContentText(notificationBean.getContent());

        // Without a target class no intent is built, and any extras are then ignored.
        Intent intent = null;
        if (notificationBean.getIntentClass() != null) {
            intent = new Intent(ctx, notificationBean.getIntentClass());
        }
        if (intent != null && notificationBean.getIntentExtr() != null) {
            intent.putExtras(notificationBean.getIntentExtr());
        }

        // In silent ringer mode only vibration is requested; otherwise both sound and vibration
        // are. From API 26 the channel's settings govern these instead.
        AudioManager mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        }

        // FLAG_UPDATE_CURRENT gives a matching pending intent the new extras instead of the old
        // ones. Without a target class the notification opens nothing.
        if (intent != null) {
            // Using the notification id as the request code keeps the intents of different
            // notifications apart even when they open the same activity.
            PendingIntent contentIntent = PendingIntent
                    .getActivity(ctx, notificationBean.getNotificationId(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(contentIntent);
        }
        // Posting with an id that is already shown replaces that notification.
        mNotificationManager.notify(notificationBean.getNotificationId(), builder.build());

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
