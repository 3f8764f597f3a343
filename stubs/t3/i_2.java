// Stand-in for Media3 PlayerId.LogSessionIdApi31 (R8 name t3.i_2).
package t3;

import android.media.metrics.LogSessionId;

public class i_2 {
    public LogSessionId logSessionId;

    public void a(LogSessionId id) {
        this.logSessionId = id;
    }
}
