// Stand-in for CameraX session mode config (R8 name o0.f2_2): h = the operating mode.
package o0;

public class f2_2 {
    public int h;
}
