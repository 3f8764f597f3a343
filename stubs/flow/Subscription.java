// Stand-in for CallbackToFutureAdapter.Completer's cancellation hook.
package flow;

import java.util.concurrent.Executor;

public interface Subscription {
    void subscribe(Runnable listener, Executor executor);
}
