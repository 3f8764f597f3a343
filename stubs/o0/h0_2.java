// Stand-in for a CameraX camera info holder (R8 name o0.h0_2): a = the camera identifier.
package o0;

public class h0_2 {
    public Object a;
}
