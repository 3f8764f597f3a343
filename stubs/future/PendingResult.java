// Stand-in for Guava's ListenableFuture (invented name future.PendingResult).
package future;

public interface PendingResult {
}
