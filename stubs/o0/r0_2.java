// Stand-in for a CameraX capture config (R8 name o0.r0_2).
package o0;

public class r0_2 {
}
