// Stand-in for a CameraX camera2 helper instance (R8 name y.u1_2).
package y;

public class u1_2 {
}
