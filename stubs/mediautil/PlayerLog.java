// Stand-in for Media3 Log.
package mediautil;

public final class PlayerLog {
    private PlayerLog() {}

    public static void error(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
