// Stand-in for a CameraX camera graph (R8 name f0.b_2): the config and id it was built from.
package f0;

public class b_2 {
    public final b0.l_2 a;
    public final b0.q_2 b;

    public b_2(b0.l_2 config, b0.q_2 id) {
        this.a = config;
        this.b = id;
    }
}
