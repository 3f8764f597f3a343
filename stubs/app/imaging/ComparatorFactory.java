// Stand-in for CameraX's Logger.
package app.imaging;

import android.util.Log;

public final class ComparatorFactory {
    private ComparatorFactory() {}

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
