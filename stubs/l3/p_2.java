// Stand-in for Media3 Format (R8 name l3.p_2): built from a builder; s = subsample offset, a() = a builder with its values.
package l3;

public class p_2 {
    public final String l;
    public final String m;
    public final long s;

    public p_2(o_2 builder) {
        this.l = builder.l;
        this.m = builder.m;
        this.s = builder.r;
    }

    public o_2 a() {
        o_2 builder = new o_2();
        builder.l = l;
        builder.m = m;
        builder.r = s;
        return builder;
    }
}
