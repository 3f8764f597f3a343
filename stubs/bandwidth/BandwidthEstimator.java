// Stand-in for Media3 DefaultBandwidthMeter: the state its network change handler touches.
package bandwidth;

import android.content.Context;

public class BandwidthEstimator {
    public final Context context;
    public final Object clock = new Object();
    public final CodecRules percentile = new CodecRules();
    public int networkType;
    public boolean resetOnNetworkChange;
    public String country;
    public long bitrateEstimate;
    public int streamCount;
    public long sampleStartTimeMs;
    public long sampleBytes;
    public long totalBytes;
    public long totalElapsedMs;
    public long lastReportedBitrate;

    public BandwidthEstimator(Context context) {
        this.context = context;
    }

    /** The initial estimate for a network type: faster types start higher. */
    public long computeLevel(int networkType) {
        switch (networkType) {
            case 2: return 1_000_000L;   // wifi
            case 9: return 5_000_000L;   // ethernet
            case 3: return 200_000L;     // 2G
            case 4: return 500_000L;     // 3G
            case 5: return 2_000_000L;   // 4G
            default: return 1_000_000L;
        }
    }

    public void report(long bytes, int elapsedMs, long bitrate) {
        lastReportedBitrate = bitrate;
    }
}
