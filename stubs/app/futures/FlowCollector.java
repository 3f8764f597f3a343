// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer as the coroutine bridge names it (invented name app.futures.FlowCollector).
package app.futures;

public class FlowCollector {
    public boolean complete(Object value) {
        return false;
    }

    public boolean fail(Throwable error) {
        return false;
    }

    public boolean cancel() {
        return false;
    }
}
