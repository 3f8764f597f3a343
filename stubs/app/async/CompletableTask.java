// Stand-in for kotlinx.coroutines' CompletableDeferred as the merged library code names it (invented name app.async.CompletableTask).
package app.async;

import java.util.concurrent.CancellationException;

public interface CompletableTask extends Task {
    boolean complete(Object value);

    boolean completeExceptionally(Throwable error);

    void cancel(CancellationException cause);
}
