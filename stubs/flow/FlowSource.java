// Stand-in for androidx.concurrent's CallbackToFutureAdapter.Resolver: attaches the completer, returns a label.
package flow;

public interface FlowSource {
    Object runTask(FlowCollector completer);
}
