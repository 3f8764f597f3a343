// Stand-in for Guava's ImmediateFuture (invented name futureutil.CompletedFuture).
package futureutil;

public class CompletedFuture implements future.PendingResult {
    public final int kind;
    public final Object value;

    public CompletedFuture(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }
}
