// Stand-in for Media3 RTSP session timing (R8 name e4.g0_2): a = start time in ms; parsed from an npt Range.
package e4;

public class g0_2 {
    public static final g0_2 c = new g0_2(0L);
    public final long a;

    public g0_2(long startMs) {
        this.a = startMs;
    }

    /** Parses "npt=START-[END]" with START in seconds, or "now". */
    public static g0_2 a(String range) throws l3.h0_2 {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("npt[:=]([.\\d]+|now)\\s?-\\s?([.\\d]+)?").matcher(range);
        if (!m.matches()) {
            throw l3.h0_2.b(range, null);
        }
        String start = m.group(1);
        return new g0_2("now".equals(start) ? 0L : (long) (Double.parseDouble(start) * 1000));
    }
}
