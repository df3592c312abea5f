package com.obrinia.walygator_aqualand_agen.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityAqualand;

/**
 * Handles FCM messages. A data payload schedules a MyWorker run, and a notification payload shows
 * a local notification; one message can trigger both.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());


        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Data payloads are handed to WorkManager.
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getBody(), remoteMessage.getNotification().getTitle());
        }
    }

    /**
     * Called if the FCM registration token is updated.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(token);
    }

    /**
     * Schedule a job using WorkManager.
     */
    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        // Each data message enqueues its own independent one-time request.
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Does nothing; the token is not sent anywhere.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     * @param title FCM message title received.
     */
    private void sendNotification(String messageBody, String title) {
        Intent intent = new Intent(this, HomeActivityAqualand.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 is shared by every notification. FLAG_ONE_SHOT lets the PendingIntent
        // fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = getString(R.string.default_notification_channel_id);
        // The package in this URI must match the application package, or the raw sound will not
        // resolve.
        Uri defaultSoundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://com.obrinia.walygator_aqualand_agen/" + R.raw.notification);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo_walygator_aqualand_agen)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        Log.d("TAGTAGTAGTAG", "je passe");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change its importance, so this can
            // run on every notification.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // From Android 8 the channel's sound plays, not the builder's.
            channel.setSound(defaultSoundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
