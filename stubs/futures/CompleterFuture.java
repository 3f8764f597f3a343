// Stand-in for androidx.concurrent's CallbackToFutureAdapter.SafeFuture (invented name futures.CompleterFuture).
package futures;

public class CompleterFuture implements future.PendingResult {
    public final FlowCollector completer;

    public CompleterFuture(FlowCollector completer) {
        this.completer = completer;
    }

    public boolean setException(Throwable error) {
        return false;
    }
}
