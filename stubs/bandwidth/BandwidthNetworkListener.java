// Stand-in for Media3 DefaultBandwidthMeter's network type listener.
package bandwidth;

public class BandwidthNetworkListener {
    public final BandwidthEstimator meter;

    public BandwidthNetworkListener(BandwidthEstimator meter) {
        this.meter = meter;
    }
}
