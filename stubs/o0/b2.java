// Stand-in for a CameraX state observable (R8 name o0.b2), an o0.a2_2.
package o0;

public class b2 extends a2_2 {
}
