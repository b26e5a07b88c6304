/*
 * Posts a notification handed over in a broadcast: onReceive reads the Notification and its int id
 * from the Intent extras under the two public keys and passes both to the system
 * NotificationManager.
 */
package com.calmerel.calmerel;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationPublisherT3 extends BroadcastReceiver {
    public static String notificationIdExtra = "notification-idT3";
    public static String notificationExtra = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(notificationExtra);
        // Without the id extra the id is 0, so every notification sent that way replaces the
        // previous one.
        int id = intent.getIntExtra(notificationIdExtra, 0);
        notificationManager.notify(id, notification);
    }

}
