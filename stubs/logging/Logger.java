// Stand-in for an unidentified library's fault reporter (R8-renamed, invented package logging): reportUnexpected() logs that a state the caller never expects was met, and the caller goes on.
package logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void reportUnexpected() {
        Log.w("Logger", "unexpected state", new IllegalStateException());
    }

    /** A document the caller asked for could not be opened for reading. */
    public static void logReadFailure() {
        Log.w("Logger", "document could not be opened", new java.io.FileNotFoundException());
    }
}
