// Stand-in for CameraX's Futures.immediateFuture(null): a future that is already done.
package completion;

import java.util.concurrent.Executor;

import pending.PendingFuture;

public final class DoneFutures {
    public static final PendingFuture COMPLETED = (listener, executor) -> executor.execute(listener);

    private DoneFutures() {}
}
