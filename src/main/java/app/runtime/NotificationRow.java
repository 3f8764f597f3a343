package app.runtime;

import java.util.List;

/**
 * One notification as the history keeps it. ref is the public id handed to Dart, key the
 * system's key; removedMs is 0 while the notification is still on the phone.
 */
public final class NotificationRow {
    public final String ref;
    public final String key;
    /** The name WorkTask uses for key. */
    public final String sysKey;
    public final String packageName;
    public final String app;
    public final long postedMs;
    public final String title;
    public final String text;
    public final String bigText;
    public final String conversation;
    public final List<NotificationMessage> messages;
    public final boolean canReply;
    public final long removedMs;

    public NotificationRow(String ref, String key, String packageName, String app, long postedMs, String title,
                           String text, String bigText, String conversation, List messages, boolean canReply,
                           long removedMs) {
        this.ref = ref;
        this.key = key;
        this.sysKey = key;
        this.packageName = packageName;
        this.app = app;
        this.postedMs = postedMs;
        this.title = title;
        this.text = text;
        this.bigText = bigText;
        this.conversation = conversation;
        this.messages = messages;
        this.canReply = canReply;
        this.removedMs = removedMs;
    }

    public boolean isActive() {
        return removedMs == 0L;
    }

    /**
     * A copy with ref, messages and removedMs replaced; a set bit in keep (bit 0 ref, bit 9
     * messages, bit 11 removedMs) keeps that field of row instead.
     */
    public static NotificationRow copy(NotificationRow row, String ref, List messages, long removedMs, int keep) {
        return new NotificationRow((keep & 1) != 0 ? row.ref : ref, row.key, row.packageName, row.app, row.postedMs,
                row.title, row.text, row.bigText, row.conversation, (keep & 512) != 0 ? row.messages : messages,
                row.canReply, (keep & 2048) != 0 ? row.removedMs : removedMs);
    }
}
