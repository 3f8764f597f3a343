// Stand-in for androidx.fragment's logging helper: a warning made of a prefix and a value.
package logging;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {}

    public static void warn(String prefix, String value, String tag) {
        Log.w(tag, prefix + value);
    }
}
