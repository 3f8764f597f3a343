// Stand-in for Guava Joiner (R8 name k7.i_2): s(parts) joins with the separator.
package k7;

public class i_2 {
    public final String separator;

    public i_2(String separator) {
        this.separator = separator;
    }

    public String s(Iterable parts) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Object p : parts) {
            if (!first) {
                sb.append(separator);
            }
            first = false;
            sb.append(p);
        }
        return sb.toString();
    }
}
