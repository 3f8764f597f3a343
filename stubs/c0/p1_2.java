// Stand-in for the CameraX camera-pipe graph config (R8 name c0.p1_2).
package c0;

public class p1_2 {
}
