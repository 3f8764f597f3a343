// Stand-in for a CameraX session config (R8 name t.a0_2).
package t;

public class a0_2 {
}
