/*
 * Handles incoming push messages. When the service is created, it asks one handler instance to
 * create the notification channel. Each received message's data map is wrapped and passed to that
 * same handler to show a notification.
 */
package com.garlenor.threeclicks.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotificationService extends FirebaseMessagingService {

    private final NotificationHandler notificationHandler = new NotificationHandler();

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHandler.createNotificationChannel(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        notificationHandler.showNotification(this, new PushNotificationData(remoteMessage.getData()));
    }
}
