/*
 * Checks each notification receiver: it is handed an intent carrying an id and a Notification
 * under that receiver's own extra keys, and the shadow NotificationManager must then hold that
 * same instance under that id. Distinct ids per call keep one receiver's post from being mistaken
 * for another's.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each publisher posts the notification that the intent carries under its own keys. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * assertSame requires the very object put in the intent, not an equal copy, to be stored under
     * that id.
     */
    private void posts(BroadcastReceiver publisher, String idKey, String notificationKey, int id) {
        Notification notification = new NotificationCompat.Builder(app, "advancedbuteyko").setContentTitle("Title " + id).setSmallIcon(android.R.drawable.ic_dialog_info).build();
        publisher.onReceive(app, new Intent().putExtra(idKey, id).putExtra(notificationKey, notification));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertSame(notification, shadowOf(manager).getNotification(id));
    }

    @Test
    public void eachPublisherPostsUnderItsOwnKeys() {
        posts(new NotificationPublisher(), "notification-id", "notification", 1);
        posts(new NotificationPublisherT2(), "notification-idT2", "notification", 2);
        posts(new NotificationPublisherT3(), "notification-idT3", "notification", 3);
        // The two Tomorrow receivers use numbered keys for both the id and the notification, while
        // the first three share the "notification" key and differ only in the id key.
        posts(new NotificationPublisherTomorrow(), "notification-id2", "notification2", 4);
        posts(new NotificationPublisherDATomorrow(), "notification-id3", "notification3", 5);
    }
}
