// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer (invented name futures.FlowCollector).
package futures;

public class FlowCollector {
    public SettableResult cancellationFuture;
    public CompleterFuture future;
    public Object tag;

    public boolean set(Object value) {
        return false;
    }

    public boolean setException(Throwable error) {
        return false;
    }
}
