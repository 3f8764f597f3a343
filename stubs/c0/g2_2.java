// Stand-in for the CameraX camera-pipe "camera open" state (R8 name c0.g2_2): a = the camera device.
package c0;

public class g2_2 extends d2_2 {
    public final Object a;

    public g2_2(Object device) {
        this.a = device;
    }
}
