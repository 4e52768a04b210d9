/*
 * Builds and posts a high-importance notification from push data and sets a launcher badge. On
 * Android 8 and later, createNotificationChannel must run before showNotification, because the
 * builder posts to that same channel id. showNotification builds the notification, sets the badge,
 * then posts it. Tapping the notification opens the splash screen with a "type" extra of "update"
 * and dismisses the notification.
 */
package com.garlenor.threeclicks.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.garlenor.threeclicks.BuildConfig;
import com.garlenor.threeclicks.R;
import com.garlenor.threeclicks.activity.SplashScreenActivity;

import me.leolin.shortcutbadger.ShortcutBadger;

class NotificationHandler {

    private static final String NOTIFICATIONS_CHANNEL_ID = BuildConfig.APPLICATION_ID + "_notifications";

    private static final int BADGE_COUNT = 1;
    private static final int NOTIFICATION_ID = 1;

    void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so nothing is created on older versions.
        // The instanceof test also skips a null service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getSystemService(Context.NOTIFICATION_SERVICE) instanceof NotificationManager) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(NOTIFICATIONS_CHANNEL_ID,
                            context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    void showNotification(Context context, PushNotificationData pushNotificationData) {
        // The notification is built before the badge call because the Xiaomi badge path needs the
        // notification object.
        Notification notification = createNotificationBuilder(context, pushNotificationData).build();
        showBadge(context, notification);
        showNotification(context, notification);

    }

    private NotificationCompat.Builder createNotificationBuilder(Context context, PushNotificationData pushNotificationData) {
        return new NotificationCompat.Builder(context, NOTIFICATIONS_CHANNEL_ID)
                .setColor(ContextCompat.getColor(context, R.color.three_clicks_theme_color))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(pushNotificationData.getTitle())
                .setContentText(pushNotificationData.getBody())
                .setContentIntent(createPendingIntent(context))
                .setAutoCancel(true);
    }

    private PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("type", "update");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // refreshes its extras.
        return PendingIntent.getActivity(context, 0, intent, getPendingIntentFlags());
    }

    private int getPendingIntentFlags() {
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private void showNotification(Context context, Notification notification) {
        if (context.getSystemService(Context.NOTIFICATION_SERVICE) instanceof NotificationManager) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(NOTIFICATION_ID, notification);
        }
    }

    private void showBadge(Context context, Notification notification) {
        // The badge count is always 1 and never adds up. On Xiaomi it is attached to the
        // notification, and elsewhere it is set on the launcher directly.
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            ShortcutBadger.applyNotification(context, notification, BADGE_COUNT);
        } else {
            ShortcutBadger.applyCount(context, BADGE_COUNT);
        }
    }
}
