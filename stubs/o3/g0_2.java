// Stand-in for Media3 Util (R8 name o3.g0_2): a_3 = the device description, P(ms) = microseconds.
package o3;

public final class g0_2 {
    public static final String a_3 = android.os.Build.DEVICE + ", " + android.os.Build.MODEL;

    private g0_2() {
    }

    /** binarySearchCeil: the index of the first value at or after the key (inclusive) or after it. */
    public static int b(long[] array, long value, boolean inclusive) {
        int index = java.util.Arrays.binarySearch(array, value);
        if (index < 0) {
            return ~index;
        }
        while (index + 1 < array.length && array[index + 1] == value) {
            index++;
        }
        if (inclusive) {
            while (index > 0 && array[index - 1] == value) {
                index--;
            }
            return index;
        }
        return index + 1;
    }

    public static long P(long timeMs) {
        return timeMs == -9223372036854775807L || timeMs == Long.MIN_VALUE ? timeMs : timeMs * 1000L;
    }
}
