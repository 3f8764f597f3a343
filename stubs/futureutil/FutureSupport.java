// Stand-in for CameraX's Futures (invented name futureutil.FutureSupport).
package futureutil;

import java.util.concurrent.Executor;

public class FutureSupport {
    public static void addCallback(future.PendingResult future, Object callback, Executor executor) {
    }

    public static future.PendingResult detach(future.PendingResult future) {
        return future;
    }
}
