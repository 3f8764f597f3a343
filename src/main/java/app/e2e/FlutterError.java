package app.e2e;

/**
 * An e2e call that cannot go on; E2eTask answers it as a channel error with this message.
 */
public final class FlutterError extends Exception {
    public FlutterError(String message) {
        super(message);
    }
}
