// Stand-in for androidx.concurrent's CallbackToFutureAdapter.getFuture.
package promise;

import flow.FlowSource;

import pending.PendingFuture;

public final class FutureFactory {
    private FutureFactory() {}

    public static PendingFuture create(FlowSource resolver) {
        return (listener, executor) -> executor.execute(listener);
    }
}
