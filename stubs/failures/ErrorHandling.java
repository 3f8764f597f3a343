// Stand-in for Media3 fatal error rethrow.
package failures;

public final class ErrorHandling {
    private ErrorHandling() {}

    public static void handleFatal(Throwable failure) {
        throw new IllegalStateException(failure);
    }
}
