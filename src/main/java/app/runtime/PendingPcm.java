/*
 * Wraps a block of PCM samples with a fixed candidate flag and a mutable suppress flag, and gives
 * it value equality: two instances match when their sample arrays hold the same values in the same
 * order and both flags agree, with hashing kept consistent with that.
 */
package app.runtime;

import java.util.Arrays;

/** Pending PCM samples together with their candidate and suppress flags. */
public final class PendingPcm {
    public final short[] pcm;
    public final boolean candidate;
    /**
     * Starts false and may be changed later; because equals and hashCode both read it, changing it
     * changes both results.
     */
    public boolean suppress;

    public PendingPcm(short[] pcm, boolean candidate) {
        this.pcm = pcm;
        this.candidate = candidate;
        this.suppress = false;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PendingPcm)) {
            return false;
        }
        PendingPcm other = (PendingPcm) o;
        return Arrays.equals(pcm, other.pcm) && candidate == other.candidate && suppress == other.suppress;
    }

    @Override
    public final int hashCode() {
        int result = Arrays.hashCode(pcm) * 31;
        result = (Boolean.hashCode(candidate) + result) * 31;
        return Boolean.hashCode(suppress) + result;
    }

    @Override
    public final String toString() {
        return "Pending(pcm=" + Arrays.toString(pcm) + ", candidate=" + candidate + ", suppress=" + suppress + ")";
    }
}
