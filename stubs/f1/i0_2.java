// Stand-in for CameraX Recorder internals (R8 name f1.i0_2): f0 = the latest audio amplitude.
package f1;

public class i0_2 {
    public double f0;
}
