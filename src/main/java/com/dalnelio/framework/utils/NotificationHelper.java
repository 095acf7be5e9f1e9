/*
 * Builds and posts notifications on one "remind" channel, and looks up the app's icon resources by
 * name.
 */
package com.dalnelio.framework.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dalnelio.me.common.MyApplication;

/**
 * 功能描述：通知栏提醒
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "remind";
    private static final String CHANNEL_NAME = "提醒";

    /**
     * 按名称取应用内 drawable（其次 mipmap）的资源 id，找不到为 0
     */
    public static int getIdentifier(String name) {
        Context context = MyApplication.getInstance();
        // getIdentifier returns 0 when the name is missing, and that 0 triggers the mipmap lookup
        // below.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        }
        return id;
    }

    public static void showNotification(Context context, String title, String text, PendingIntent intent, int iconId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels only exist from Android O. Creating one with an existing id does not change
            // its importance.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
        // Below O the channel id is ignored, and the defaults turn on the system sound, vibration
        // and lights.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        // 每条提醒单独一条通知
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
