// Stand-in for the CameraX camera-pipe camera state (R8 name c0.d2_2).
package c0;

public class d2_2 {
}
