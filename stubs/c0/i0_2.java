// Stand-in for the CameraX camera-pipe open outcome (R8 name c0.i0_2): the device and the camera, or nulls.
package c0;

public class i0_2 {
    public final Object a;
    public final Object b;

    public i0_2(Object device, Object camera) {
        this.a = device;
        this.b = camera;
    }
}
