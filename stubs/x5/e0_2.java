// Stand-in for Media3 TsPayloadReader.TrackIdGenerator (R8 name x5.e0_2): a = generate a new id, b = check it was generated, d = the id.
package x5;

public class e0_2 {
    public int d = -2147483648;
    public final int base;
    public final int increment;

    public e0_2(int base, int increment) {
        this.base = base;
        this.increment = increment;
    }

    public void a() {
        d = d == -2147483648 ? base : d + increment;
    }

    public void b() {
        if (d == -2147483648) {
            throw new IllegalStateException("generateNewId() must be called before retrieving ids.");
        }
    }
}
