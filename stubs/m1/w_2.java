// Stand-in for CameraX pending callback task (R8 name m1.w_2).
package m1;

public class w_2 {
    public int runs;
}
