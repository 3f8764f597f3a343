package app.bridge2;

/** One shared text waiting for the Dart side, as ShareQueue stores it. */
public final class SharedItem {
    public final String id;
    public final String text;
    public final String subject;
    public final String mimeType;
    public final long createdAt;

    public SharedItem(String id, String text, String subject, String mimeType, long createdAt) {
        this.id = id;
        this.text = text;
        this.subject = subject;
        this.mimeType = mimeType;
        this.createdAt = createdAt;
    }
}
