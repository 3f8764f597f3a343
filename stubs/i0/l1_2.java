// Stand-in for CameraX surface listener (R8 name i0.l1_2).
package i0;

public class l1_2 {
}
