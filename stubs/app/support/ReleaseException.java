// Stand-in for a library stream's close failure.
package app.support;

public class ReleaseException extends Exception {
    public ReleaseException(String message) {
        super(message);
    }
}
