// Stand-in for a CameraX request (R8 name i0.g2_2): i = the value a callback hands on.
package i0;

public class g2_2 {
    public Object i;
}
