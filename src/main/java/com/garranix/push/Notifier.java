/*
 * Posts a push notification to the status bar. Tapping it opens the uri with ACTION_VIEW when the
 * uri is non-empty, or StrartActivity otherwise. The icon is the int stored under
 * ServiceManager.NOTIFICATION_ICON in the ServiceManager shared preferences.
 */
package com.garranix.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garranix.activity.activity.StrartActivity;

import java.util.Random;

/**
 * 在状态栏显示推送通知, 图标由 ServiceManager 设置.
 */
public class Notifier {

    /**
     * Seeded from the clock, it gives both the PendingIntent request codes and the notification
     * ids.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    private final Context context;
    private final NotificationManager notificationManager;

    public Notifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void notify(String notificationId, String apiKey, String title, String message, String uri) {
        // When no icon has been stored, 0 is used as the small icon.
        int icon = context.getSharedPreferences(ServiceManager.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getInt(ServiceManager.NOTIFICATION_ICON, 0);
        Intent intent;
        if (uri != null && uri.length() > 0) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } else {
            intent = new Intent(context, StrartActivity.class);
        }
        // NEW_TASK is needed because the activity is launched from the notification, outside any
        // Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A random request code keeps each PendingIntent separate, so FLAG_UPDATE_CURRENT does not
        // rewrite the intent of an earlier notification; FLAG_IMMUTABLE is required on newer
        // Android versions.
        PendingIntent contentIntent = PendingIntent.getActivity(context, random.nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build();
        // A random id makes each call add a new notification instead of replacing the last, and
        // auto-cancel removes it once tapped.
        notificationManager.notify(random.nextInt(), notification);
    }
}
