// Stand-in for CameraX ResolutionStrategy (R8 name b1.c_2).
package b1;

public class c_2 {
}
