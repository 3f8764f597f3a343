// Stand-in for a CameraX reply type (R8 name b0.o1_2) that one callback takes and ignores.
package b0;

public class o1_2 {
}
