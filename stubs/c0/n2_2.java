// Stand-in for a CameraX camera identifier (R8 name c0.n2_2).
package c0;

public class n2_2 {
}
