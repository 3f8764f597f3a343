// Stand-in for CameraX camera-pipe scope (R8 name g0.g_2): b() closes it.
package g0;

public class g_2 {
    public boolean closed;

    public void b() {
        closed = true;
    }
}
