/*
 * Robolectric tests that check how the app is wired and how notifications behave. They cover
 * several cases: the launcher intent opens the splash screen, and the messaging event resolves to
 * the push service. Creating the service makes a high-importance channel. Repeated pushes keep a
 * single notification, and tapping it opens the splash screen. A badge broadcast goes out except
 * on Xiaomi devices.
 */
package com.garlenor.threeclicks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.garlenor.threeclicks.activity.SplashScreenActivity;
import com.garlenor.threeclicks.fcm.PushNotificationService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * Builds and creates a fresh service on each call, so onCreate runs before the message
     * arrives. It then delivers a message whose title is fixed and whose body varies.
     */
    private void push(String body) {
        Bundle data = new Bundle();
        data.putString("title", "Title");
        data.putString("body", body);
        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void launcherIntentResumesSplashScreen() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get().isResumed());
    }

    @Test
    public void registeredServiceCreatesChannel() {
        // Resolving this action through the package manager checks that the manifest registers the
        // push service for messaging events.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT");
        assertEquals(PushNotificationService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        Robolectric.buildService(PushNotificationService.class).create();
        // The channel id is the application id followed by "_notifications".
        NotificationChannel channel = manager.getNotificationChannel(BuildConfig.APPLICATION_ID + "_notifications");
        assertEquals(app.getString(R.string.notification_channel_name), channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void pushReplacesNotificationThatOpensSplashScreen() throws Exception {
        push("first");
        push("second");
        // Two pushes leave exactly one notification showing the second body, so each new push
        // replaces the earlier one.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("second", notification.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent simulates a tap, and Robolectric records the activity it
        // starts.
        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("update", started.getStringExtra("type"));
    }

    @Test
    public void badgeIsOneUnlessXiaomiTakesItOnTheNotification() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        // Registers a resolvable target for the badge update action so that the first push is
        // expected to broadcast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        push("body");
        // The default of 0 makes a missing badge_count extra fail the check.
        assertEquals(1, shadowOf(app).getBroadcastIntents().get(0).getIntExtra("badge_count", 0));
        // Clearing here ensures the Xiaomi check sees only broadcasts from the second push.
        shadowOf(app).clearBroadcastIntents();
        ShadowBuild.setManufacturer("Xiaomi");
        push("body");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
