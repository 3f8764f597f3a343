// Stand-in for the CameraX camera-pipe-integration request listener (R8 name y.c3_2): a() tells that requests went out.
package y;

public class c3_2 {
    public void a() {
    }
}
