/*
 * Receives a broadcast with a ready-built Notification and posts it through NotificationManager.
 * It reads the notification from its own "notification3" extra and the id from "notification-id3",
 * using 0 when no id was supplied. A later post with the same id replaces the one shown before.
 */
package com.calmerel.calmerel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisherDATomorrow extends BroadcastReceiver {

    public static String notificationIdExtra = "notification-id3";
    public static String notificationExtra = "notification3";

    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationExtra);
        int notificationId = intent.getIntExtra(notificationIdExtra, 0);
        manager.notify(notificationId, notification);
    }


}
