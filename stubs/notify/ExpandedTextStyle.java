// Stand-in for androidx.core's NotificationCompat.BigTextStyle (the app names it notify.ExpandedTextStyle): the long text shown when the notification is expanded.
package notify;

public final class ExpandedTextStyle {
    public final int kind;
    public CharSequence bigText;

    public ExpandedTextStyle(int kind) {
        this.kind = kind;
    }
}
