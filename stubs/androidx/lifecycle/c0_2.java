// Stand-in for androidx.lifecycle's LiveData (R8 name androidx.lifecycle.c0_2): f pending data, k NOT_SET, k(v) setValue, j(observer) removeObserver.
package androidx.lifecycle;

public class c0_2 {
    public static final Object k = new Object();
    /** The lock for the pending data. */
    public final Object a = new Object();
    public volatile Object f = k;

    public void k(Object value) {
    }

    public void j(d0_2 observer) {
    }
}
