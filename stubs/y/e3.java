// Stand-in for a CameraX camera graph owner (R8 name y.e3): a_3 = the camera pipe that creates graphs.
package y;

public class e3 {
    public b0.b0_2 a_3 = new b0.b0_2();
}
