// Stand-in for Guava's AbstractFuture (R8 name q8.d_2): cancel(mayInterrupt).
package q8;

public class d_2 {
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }
}
