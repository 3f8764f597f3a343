// Stand-in for CameraX camera provider internals (R8 name i0.z_2): g = presence source, d = camera executor, f = camera thread.
package i0;

public class z_2 {
    public m1.c_2 g;
    public java.util.concurrent.Executor d;
    public android.os.HandlerThread f;
    public Object m;
}
