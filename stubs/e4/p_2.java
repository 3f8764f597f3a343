// Stand-in for Media3 RtspHeaders (R8 name e4.p_2): case-insensitive header names, a_3 = the multimap.
package e4;

public class p_2 {
    public final m8.k0_2 a_3;

    public p_2(androidx.lifecycle.i0_2 builder) {
        this.a_3 = builder.build();
    }

    /** The first value of a header, or null. */
    public String b(String name) {
        m8.j0_2 values = a_3.g(a(name));
        return values.isEmpty() ? null : (String) values.get(0);
    }

    /** The canonical form of a header name: lowercase. */
    public static String a(String name) {
        return name.toLowerCase(java.util.Locale.ROOT);
    }
}
