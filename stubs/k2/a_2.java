// Stand-in for androidx.core's AutoScrollHelper.ClampedScroller (R8 name k2.a_2): start e, stop g, delta time f, ramp values.
package k2;

public class a_2 {
    public long e;
    public long f;
    public long g;
    public float h;
    public int i;
    public float d;

    public float a(long currentTime) {
        return 0f;
    }
}
