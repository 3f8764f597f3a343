// Stand-in for Guava's Futures.addCallback (invented name futures.FutureCallbacks).
package futures;

public class FutureCallbacks {
    public static void addCallback(future.PendingResult future, Object callback, java.util.concurrent.Executor executor) {
    }
}
