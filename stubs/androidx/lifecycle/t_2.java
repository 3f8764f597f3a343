// Stand-in for androidx.lifecycle LifecycleEventObserver (R8 name androidx.lifecycle.t_2).
package androidx.lifecycle;

public interface t_2 {
    void a(Object owner, Object event);
}
