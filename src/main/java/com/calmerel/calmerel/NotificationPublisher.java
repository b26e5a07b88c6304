/*
 * Receives a broadcast that carries a ready-built Notification and posts it through the system
 * NotificationManager. The notification is read from the "notification" extra and its id from
 * "notification-id". The id is 0 when the intent carries none, and posting again with the same id
 * replaces the earlier notification.
 */
package com.calmerel.calmerel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisher extends BroadcastReceiver {

    public static String notificationIdExtra = "notification-id";
    public static String notificationExtra = "notification";

    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationExtra);
        int notificationId = intent.getIntExtra(notificationIdExtra, 0);
        manager.notify(notificationId, notification);
    }


}
