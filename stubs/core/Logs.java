// Stand-in for CameraX's Logger.
package core;

import android.util.Log;

public final class Logs {
    private Logs() {}

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
