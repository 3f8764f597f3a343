// Stand-in for androidx.concurrent's ResolvableFuture (invented name futures.SettableResult).
package futures;

public class SettableResult {
}
