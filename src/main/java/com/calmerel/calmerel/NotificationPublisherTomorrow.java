/*
 * Posts a Notification carried by a broadcast, reading it and its int id from the Intent under
 * this class's own extra keys. A sender must put its extras under these two keys, which differ
 * from the keys NotificationPublisherT3 reads.
 */
package com.calmerel.calmerel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisherTomorrow extends BroadcastReceiver {
    public static String notificationIdExtra = "notification-id2";
    public static String notificationExtra = "notification2";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationExtra);
        // A missing id extra yields 0, so such notifications overwrite each other.
        int id = intent.getIntExtra(notificationIdExtra, 0);
        notificationManager.notify(id, notification);
    }

}
