// Stand-in for Media3 Format.Builder (R8 name l3.o_2): l = container MIME type, m = sample MIME type, r = subsample offset.
package l3;

public class o_2 {
    public String l;
    public String m;
    public long r = Long.MAX_VALUE;
}
