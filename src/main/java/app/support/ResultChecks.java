package app.support;

/** Checks on a finished screen copy. */
public final class ResultChecks {
    private ResultChecks() {
    }

    /**
     * True when every sampled pixel has the same colour, as a copy of a protected or unrendered
     * surface comes back (all black or all transparent); an empty sample counts as blank.
     */
    public static boolean isBlank(int[] samples) {
        for (int sample : samples) {
            if (sample != samples[0]) {
                return false;
            }
        }
        return true;
    }
}
