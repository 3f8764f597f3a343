// Stand-in for androidx.lifecycle's Observer (R8 name androidx.lifecycle.d0_2).
package androidx.lifecycle;

public interface d0_2 {
}
