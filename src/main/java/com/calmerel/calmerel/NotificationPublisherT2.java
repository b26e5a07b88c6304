/*
 * Posts the Notification carried in a broadcast through NotificationManager. It reads the
 * notification from the "notification" extra, the same key NotificationPublisher uses, and the id
 * from its own "notification-idT2" extra. The id defaults to 0, and posting with the same id
 * replaces the earlier notification.
 */
package com.calmerel.calmerel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisherT2 extends BroadcastReceiver {

    public static String notificationIdExtra = "notification-idT2";
    public static String notificationExtra = "notification";

    public void onReceive(Context context, Intent intent) {

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationExtra);
        int notificationId = intent.getIntExtra(notificationIdExtra, 0);
        manager.notify(notificationId, notification);
    }


}
