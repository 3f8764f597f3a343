// Stand-in for CameraX observer entry (R8 name m1.q_2).
package m1;

public class q_2 {
}
