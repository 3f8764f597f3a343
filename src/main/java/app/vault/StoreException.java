package app.vault;

public final class StoreException extends Exception {
    /**
     * Keeps the message in a public field as well as in the Throwable.
     */
    public final String message;

    public StoreException(String str) {
        super(str);
        this.message = str;
    }

    /** The message, under the names the Kotlin callers read it by (code, reason). */
    public final String getCode() {
        return this.message;
    }

    public final String getReason() {
        return this.message;
    }
}
