// Stand-in for CameraX Logger.d.
package common;

public final class CommonUtils {
    private CommonUtils() {}

    public static void logDebug(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
