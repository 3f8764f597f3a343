package app.errors;

/**
 * A reflective WebView call that could not run is a programming error: it is rethrown
 * unchecked, as androidx.webkit does.
 */
public final class ErrorHandling {
    private ErrorHandling() {
    }

    public static void handle(Exception e) {
        throw new RuntimeException(e);
    }
}
