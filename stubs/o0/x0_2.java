// Stand-in for CameraX surface request (R8 name o0.x0_2).
package o0;

public class x0_2 {
    public boolean b;

    public void b() {
        b = true;
    }
}
