// Stand-in for a CameraX closeable resource (R8 name i0.w1_2): a() releases it.
package i0;

public class w1_2 {
    public boolean released;

    public void a() {
        released = true;
    }
}
