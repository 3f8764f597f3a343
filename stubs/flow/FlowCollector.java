// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Completer.
package flow;

public class FlowCollector {
    public Subscription subscription;
}
