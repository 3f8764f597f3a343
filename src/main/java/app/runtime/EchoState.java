package app.runtime;

import kotlin.Pair;
import kotlin.collections.ArrayDeque;
import kotlin.collections.MapsKt;

import java.util.Map;

/**
 * The echo gate's state: the last 3520 reference samples (ten 320-sample frames of history plus
 * the newest frame at 3200), the frames held back, and the delay search.
 */
public final class EchoState {
    public final float[] window = new float[3520];
    public final ArrayDeque<PendingPcm> queue = new ArrayDeque<>();
    public int candidate = -1000;
    public int streak;
    public int lastDelay = -1;
    public double gain;
    public long frames;
    public long passed;
    public long suppressed;
    public double noiseFloor = 1.0E-7d;

    /**
     * How well the reference at the given delay explains the mic frame: the absolute normalised
     * correlation of mic[i] with window[3200 - delay + i], over every step-th sample.
     */
    public static double correlate(EchoState state, float[] mic, int delay, int step) {
        float[] window = state.window;
        int base = 3200 - delay;
        double cross = 0.0d;
        double micEnergy = 0.0d;
        double referenceEnergy = 0.0d;
        for (int i = 0; i < mic.length; i += step) {
            double reference = window[base + i];
            cross += mic[i] * reference;
            micEnergy += mic[i] * mic[i];
            referenceEnergy += reference * reference;
        }
        if (micEnergy <= 1.0E-12d || referenceEnergy <= 1.0E-12d) return 0.0d;
        return Math.abs(cross) / Math.sqrt(micEnergy * referenceEnergy);
    }

    public final Map<String, Object> toMap() {
        return MapsKt.mapOf(
            new Pair<>("frames", frames),
            new Pair<>("passed", passed),
            new Pair<>("suppressed", suppressed),
            new Pair<>("locked", lastDelay >= 0),
            new Pair<>("delayMs", lastDelay >= 0 ? Double.valueOf(lastDelay / 16.0d) : null),
            new Pair<>("gain", gain),
            new Pair<>("noiseFloor", noiseFloor)
        );
    }
}
