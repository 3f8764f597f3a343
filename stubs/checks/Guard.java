// Stand-in for CameraX's Preconditions and CallbackToFutureAdapter.getFuture (invented name checks.Guard).
package checks;

public class Guard {
    public static futures.CompleterFuture toFuture(Object resolver) {
        return new futures.CompleterFuture(new futures.FlowCollector());
    }

    public static void checkState(String message, boolean state) {
        if (!state) {
            throw new IllegalStateException(message);
        }
    }
}
