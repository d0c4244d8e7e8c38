/*
 * Checks the app's messaging service by sending push messages to it as MESSAGING_EVENT intents. A
 * user_data value of a title and a description joined by "/##/" must become a notification on
 * FCM_DEFAULT_CHANNEL_ID that opens MainActivity. A message without that separator, or without
 * user_data at all, must post nothing. Posted notifications are read back from Robolectric's
 * NotificationManager shadow, which keeps every notification posted so far.
 */
package com.miderix.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /** Starts the service that the manifest registers for MESSAGING_EVENT with the message. */
    @SuppressWarnings("unchecked")
    private static List<Notification> push(String userData) throws Exception {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("from", "backend");
        if (userData != null) {
            intent.putExtra("user_data", userData);
        }
        // The service is found through the manifest rather than by class name, so this also proves
        // that the intent filter is registered.
        ResolveInfo service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        // startCommand passes the intent to onStartCommand, which wraps its extras in a
        // RemoteMessage and calls onMessageReceived.
        Robolectric.buildService((Class<? extends Service>) Class.forName(service.serviceInfo.name), intent)
                .create().startCommand(0, 1);
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
    }

    @Test
    public void eachPushMessageBecomesNotificationOpeningMainActivity() throws Exception {
        push("Hello/##/World");
        // Notifications pile up across pushes, so the second call returns both.
        List<Notification> notifications = push("Again/##/Later");

        assertEquals(2, notifications.size());
        // The list order is not relied on; the notification titled Hello is picked out of the two.
        Notification hello = notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString()
                .equals("Hello") ? notifications.get(0) : notifications.get(1);
        assertEquals("Hello", hello.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("World", hello.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("FCM_DEFAULT_CHANNEL_ID", hello.getChannelId());
        assertNotNull(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getNotificationChannel("FCM_DEFAULT_CHANNEL_ID"));
        assertEquals(R.drawable.ic_stat_ic_notification, hello.getSmallIcon().getResId());
        Intent open = shadowOf(hello.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void messageWithoutUserDataPostsNothing() throws Exception {
        assertTrue(push(null).isEmpty());
        // A value without "/##/" is treated the same as a missing one.
        assertTrue(push("Hello").isEmpty());
    }

    @Test
    public void emptyDescriptionStillPostsTitle() throws Exception {
        // "Hello/##/" has an empty description yet still gives a notification carrying its title.
        Notification only = push("Hello/##/").get(0);
        assertEquals("Hello", only.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
