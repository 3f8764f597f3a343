// Stand-in for Media3 Util (R8 name o3.g0_2): a_3 = the device description, P(ms) = microseconds.
package o3;

public final class g0_2 {
    public static final String a_3 = android.os.Build.DEVICE + ", " + android.os.Build.MODEL;

    private g0_2() {
    }

    public static long P(long timeMs) {
        return timeMs == -9223372036854775807L || timeMs == Long.MIN_VALUE ? timeMs : timeMs * 1000L;
    }
}
