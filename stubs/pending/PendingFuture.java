// Stand-in for Guava's ListenableFuture as CameraX's repository holds its release future.
package pending;

import java.util.concurrent.Executor;

public interface PendingFuture {
    void addListener(Runnable listener, Executor executor);
}
