package app.runtime;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Cancellation check for one step of a server launch (3 model hash, 4 runtime hash, 5 projector
 * hash, 6 cache directory, 7 cache pruning, 8 fusion profile): throws "cancelled" once a stop was
 * requested.
 */
public final class LaunchCancelCheck implements Function0, CancellationCheck {
    public final LlamaServerProcess server;
    public final int step;

    public LaunchCancelCheck(LlamaServerProcess server, int step) {
        this.server = server;
        this.step = step;
    }

    public void check() {
        server.abortIfStopping();
    }

    @Override
    public void ensureActive() {
        check();
    }

    @Override
    public Object invoke() {
        check();
        return Unit.INSTANCE;
    }
}
