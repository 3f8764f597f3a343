// Stand-in for a CameraX camera state lock (R8 name y.i_2).
package y;

public class i_2 {
}
