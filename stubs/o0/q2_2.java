// Stand-in for a CameraX capture session (R8 name o0.q2_2).
package o0;

public class q2_2 {
}
