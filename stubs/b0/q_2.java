// Stand-in for a CameraX camera graph id (R8 name b0.q_2): b = the shared counter new ids are numbered from.
package b0;

public class q_2 {
    public static final fb.b_2 b = new fb.b_2();
    public final String a;

    public q_2(String id) {
        this.a = id;
    }
}
