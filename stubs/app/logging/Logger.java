// Stand-in for Media3's Log wrapper (invented name app.logging.Logger).
package app.logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void warn(Throwable t) {
        Log.w("Muxer", t);
    }
}
