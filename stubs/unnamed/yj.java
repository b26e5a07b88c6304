package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the support library's notification builder, which no registry here serves. It
 * hands each setter on to the framework's Notification.Builder on the given channel.
 */
public class yj {
    private final Notification.Builder builder;

    public yj(Context context, String channelId) {
        builder = new Notification.Builder(context, channelId);
    }

    /** Title. */
    public yj g(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public yj f(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Removed when tapped. */
    public yj d(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    /** Small icon. */
    public yj j(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Priority. */
    public yj i(int priority) {
        builder.setPriority(priority);
        return this;
    }

    /** What a tap opens. */
    public yj e(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
