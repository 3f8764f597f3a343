package app.runtime;

import android.app.PendingIntent;

import androidx.core.app.NotificationCompat;

/**
 * What a notification on the phone can still do: its reply action (null when it has no reply
 * box), its content intent and whether opening it clears it.
 */
public final class NotificationAction {
    public final NotificationCompat.Action action;
    public final PendingIntent pendingIntent;
    public final boolean dismissable;

    public NotificationAction(NotificationCompat.Action action, PendingIntent pendingIntent, boolean dismissable) {
        this.action = action;
        this.pendingIntent = pendingIntent;
        this.dismissable = dismissable;
    }
}
