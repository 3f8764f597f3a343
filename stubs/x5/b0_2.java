// Stand-in for Media3 SeiReader (R8 name x5.b0_2): its track outputs.
package x5;

public class b0_2 {
    public Object[] c = new Object[0];
}
