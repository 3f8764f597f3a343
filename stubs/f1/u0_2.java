// Stand-in for CameraX VideoCapture internals (R8 name f1.u0_2): r = the current surface request; J() resets the pipeline.
package f1;

public class u0_2 {
    public Object r;
    public int resets;

    public void J() {
        resets++;
    }
}
