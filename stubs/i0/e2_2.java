// Stand-in for CameraX surface output (R8 name i0.e2_2).
package i0;

public class e2_2 {
}
