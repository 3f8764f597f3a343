// Stand-in for CameraX surface output (R8 name i0.e2_2).
package i0;

public class e2_2 {
    /** The request's completion (h.t is its future). */
    public final Completion h = new Completion();

    /** Marks the request as no longer wanted. */
    public void c() {
        h.t.cancel(false);
    }

    public static class Completion {
        public final java.util.concurrent.CompletableFuture<Object> t = new java.util.concurrent.CompletableFuture<>();
    }
}
