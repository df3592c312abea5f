/*
 * Messages are handed straight to MyFirebaseMessagingService.onMessageReceived, and the results
 * are read through Robolectric shadows. A message with a notification part must post one
 * notification whose tap opens HomeActivityAqualand. A data-only message must post nothing and
 * enqueue one MyWorker job, which the test waits on until it succeeds.
 */
package com.obrinia.walygator_aqualand_agen.services;

import static com.obrinia.test.ParkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.obrinia.walygator_aqualand_agen.R;
import com.obrinia.walygator_aqualand_agen.activity.HomeActivityAqualand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Push messages, delivered as the push client would. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesJobTest {

    @Test
    public void notificationShownAndDataHandedToWorkManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets up WorkManager's initializer provider so that WorkManager.getInstance works for the
        // service and for the lookups below.
        Robolectric.setupContentProvider(androidx.work.impl.WorkManagerInitializer.class);
        MyFirebaseMessagingService push = Robolectric.setupService(MyFirebaseMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Map.of() carries no data, so this message has only its notification part.
        push.onMessageReceived(new RemoteMessage("park", Map.of(), new RemoteMessage.Notification("Aqualand", "Nouvelle photo")));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        String channel = app.getString(R.string.default_notification_channel_id);
        assertEquals(channel, notification.getChannelId());
        // The channel must exist and not just be named, since from Android 8 a notification posted
        // to a missing channel is not shown.
        assertNotNull(manager.getNotificationChannel(channel));
        assertEquals("Aqualand", shadowOf(notification).getContentTitle().toString());
        assertEquals("Nouvelle photo", shadowOf(notification).getContentText().toString());
        // Fires the tap's PendingIntent; Robolectric records the activity start instead of running
        // it.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivityAqualand.class.getName(), opened.getComponent().getClassName());

        push.onMessageReceived(new RemoteMessage("park", Map.of("TYPE", "PHOTO"), null));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // WorkManager tags every request with its worker's class name, so this finds the requests
        // built for MyWorker.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(1, work.size());
        await(() -> {
            try {
                // get() throws checked exceptions, so they are rethrown unchecked from the lambda.
                return WorkManager.getInstance(app).getWorkInfoById(work.get(0).getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
