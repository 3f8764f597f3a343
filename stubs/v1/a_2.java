// Stand-in for a CameraX quirk instance (R8 name v1.a_2).
package v1;

public class a_2 {
}
