package app.runtime;

import java.util.ArrayList;
import java.util.Map;

/**
 * Converts raw ticks to nanoseconds relative to an anchor and exposes its
 * diagnostic counters as a map.
 */
public final class ClockSmoother {
    public final int ticksPerSecond;
    public int epoch;
    public long anchorTicks;
    public long anchorNanos;
    public long lastStepNanos;
    public final ArrayList samples;
    public long observations;
    public int reanchors;
    public long worstDeviationNanos;
    public long worstRawJumpNanos;
    public long rawJumpsOver5ms;
    public long lastTicks;
    public long lastSampleNanos;

    public ClockSmoother(int ticksPerSecond) {
        this.ticksPerSecond = ticksPerSecond;
        // Long.MIN_VALUE marks that no tick has been seen yet.
        this.lastTicks = Long.MIN_VALUE;
        this.samples = new ArrayList(3);
    }

    public boolean anchored;

    /** Nanoseconds on the anchored timebase for the given raw ticks. */
    public long toMonotonicNanos(long ticks) {
        // Multiplying before dividing keeps sub-tick precision: at 1000 ticks/s, 1500 ticks past
        // the anchor adds 1.5e9 ns. The product overflows beyond about 9.2e9 ticks from the
        // anchor. A ticksPerSecond of zero throws ArithmeticException.
        return (ticks - anchorTicks) * 1000000000L / ticksPerSecond + anchorNanos;
    }

    /**
     * Records that the frame ending at ticks arrived at nowNanos and returns its time on the
     * anchored timebase. The anchor follows the earliest arrivals; three arrivals in a row more
     * than 20 ms late move it forward (a new epoch).
     */
    public long observe(long ticks, long nowNanos) {
        observations++;
        if (lastTicks != Long.MIN_VALUE) {
            long expected = (ticks - lastTicks) * 1000000000L / ticksPerSecond;
            long jump = Math.abs((nowNanos - lastSampleNanos) - expected);
            worstRawJumpNanos = Math.max(worstRawJumpNanos, jump);
            if (jump > 5000000L) rawJumpsOver5ms++;
        }
        lastTicks = ticks;
        lastSampleNanos = nowNanos;
        if (!anchored) {
            anchored = true;
            anchorTicks = ticks;
            anchorNanos = nowNanos;
            epoch++;
            return nowNanos;
        }
        long deviation = nowNanos - toMonotonicNanos(ticks);
        worstDeviationNanos = Math.max(worstDeviationNanos, Math.abs(deviation));
        if (deviation < 0) {
            // Arrived earlier than the timebase allows: the timebase was late.
            anchorNanos += deviation;
            lastStepNanos = -deviation;
            samples.clear();
        } else if (deviation > 20000000L) {
            samples.add(deviation);
            if (samples.size() >= 3) {
                long step = Long.MAX_VALUE;
                for (Object late : samples) step = Math.min(step, (Long) late);
                anchorNanos += step;
                lastStepNanos = step;
                reanchors++;
                epoch++;
                samples.clear();
            }
        } else {
            samples.clear();
        }
        return toMonotonicNanos(ticks);
    }

    public Map toMap() {
        return kotlin.collections.MapsKt.mapOf(
                new kotlin.Pair("observations", (Long) observations),
                new kotlin.Pair("epoch", (Integer) epoch),
                new kotlin.Pair("reanchors", (Integer) reanchors),
                new kotlin.Pair("lastStepMs",
                        (Double) ((double) lastStepNanos / 1_000_000.0)),
                new kotlin.Pair("rawJumpsOver5ms", (Long) rawJumpsOver5ms),
                new kotlin.Pair("worstRawJumpMs",
                        (Double) ((double) worstRawJumpNanos / 1_000_000.0)),
                new kotlin.Pair("worstDeviationMs",
                        (Double) ((double) worstDeviationNanos / 1_000_000.0)));
    }
}
