// Stand-in for CameraX camera presence source (R8 name m1.c_2): j = stopped flag, e = id tracker, f = id flow source, a = the camera pipe made on first use, d = camera extras.
package m1;

public class c_2 {
    public Object j = new java.util.concurrent.atomic.AtomicBoolean();
    public Object e = new t.e_2();
    public Object f = new t.g0_2();
    public Object a = kotlin.LazyKt.lazy(b0.b0_2::new);
    public Object d;
}
