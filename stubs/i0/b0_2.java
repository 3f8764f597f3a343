// Stand-in for CameraX camera extras (R8 name i0.b0_2).
package i0;

public class b0_2 {
}
