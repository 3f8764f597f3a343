// Stand-in for concurrent-futures CallbackToFutureAdapter.Completer (R8 name s1.i_2): a(value) sets, c(error) fails.
package s1;

import java.util.concurrent.CompletableFuture;

public class i_2 {
    public final CompletableFuture future = new CompletableFuture();

    public boolean a(Object value) {
        return future.complete(value);
    }

    public boolean b() {
        return future.cancel(false);
    }

    public boolean c(Throwable error) {
        return future.completeExceptionally(error);
    }
}
