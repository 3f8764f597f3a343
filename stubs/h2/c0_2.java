// Stand-in for androidx.core's ViewCompat (R8 name h2.c0_2): a its view tag table.
package h2;

public final class c0_2 {
    public static final java.util.WeakHashMap a = new java.util.WeakHashMap();

    private c0_2() {
    }
}
