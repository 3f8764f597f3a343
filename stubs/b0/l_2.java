// Stand-in for a CameraX camera graph config (R8 name b0.l_2).
package b0;

public class l_2 {
}
