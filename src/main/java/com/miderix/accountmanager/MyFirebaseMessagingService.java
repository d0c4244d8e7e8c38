/*
 * Turns incoming FCM data messages into tappable system notifications. onMessageReceived pulls a
 * title and description from the user_data entry and hands them to simpleNotification together
 * with a random number. That number serves as both the PendingIntent request code and the
 * notification id, so new messages usually appear beside earlier ones rather than replacing them.
 * Messages without a data payload only log their sender.
 */
package com.miderix.accountmanager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessaging";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try {
                // user_data must hold a title and a description joined by /##/. For example,
                // "Hello/##/World" gives the title Hello and the description World, and "Hello/##/"
                // an empty description. A missing user_data key (NullPointerException) or separator
                // (ArrayIndexOutOfBoundsException) drops the message.
                String[] userData = remoteMessage.getData().get("user_data").split("/##/", -1);
                simpleNotification(userData[0], userData[1], new Random().nextInt());
            } catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
            }
        }
    }

    public void simpleNotification(String title, String description, int requestCode) {

        try {
            // Tapping opens MainActivity; CLEAR_TOP removes activities above an existing
            // MainActivity instead of stacking another copy.
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT discards any pending intent already made with the same request
            // code before creating this one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            String channelId = "FCM_DEFAULT_CHANNEL_ID";

            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, channelId)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                            .setSmallIcon(R.drawable.ic_stat_ic_notification)
                            .setContentTitle(title)
                            .setContentText(description)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_SOUND)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setContentIntent(pendingIntent);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist from Android O on, and there a notification needs a
            // registered channel, so the channel is created before notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(
                        channelId,
                        getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                );
                manager.createNotificationChannel(channel);
            }
            // The same random number is the id, so a later message replaces this one only if the
            // random values collide; any failure above is swallowed and no notification appears.
            manager.notify(requestCode, builder.build());
        } catch (Exception e) {
        }
    }
}
