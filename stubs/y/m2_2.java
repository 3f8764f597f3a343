// Stand-in for the CameraX camera-pipe-integration session config adapter (R8 name y.m2_2).
package y;

public class m2_2 {
}
