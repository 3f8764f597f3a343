// Stand-in for Media3 MediaMetricsListener (R8 name t3.h_2): none on this host.
package t3;

import android.content.Context;
import android.media.metrics.LogSessionId;

public class h_2 {
    /** The MediaMetricsManager is not available here, so there is no listener. */
    public static h_2 g(Context context) {
        return null;
    }

    public LogSessionId i() {
        return LogSessionId.LOG_SESSION_ID_NONE;
    }
}
