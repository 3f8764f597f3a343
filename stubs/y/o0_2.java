// Stand-in for the CameraX camera-pipe-integration capture pipeline (R8 name y.o0_2): i = the graph session lock, k = the pending-request tracker.
package y;

import kotlinx.coroutines.flow.MutableStateFlow;

public class o0_2 {
    public final SessionLock i;
    public final MutableStateFlow k;

    public o0_2(SessionLock sessions, MutableStateFlow tracker) {
        this.i = sessions;
        this.k = tracker;
    }

    /** a() takes the lock, whose b() gives the session (AutoCloseable). */
    public static class SessionLock {
        public Lease a() {
            return new Lease();
        }
    }

    public static class Lease {
        public Object b() {
            return new f0.c_2();
        }
    }
}
