// Stand-in for a CameraX completed-future holder (R8 name e1.h_2): b = the shared completed value.
package e1;

public class h_2 {
    public static final Object b = new Object();
}
