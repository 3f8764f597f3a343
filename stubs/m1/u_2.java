// Stand-in for CameraX audio stream input (R8 name m1.u_2).
package m1;

public class u_2 {
}
