// Stand-in for Media3's ExoPlayer analytics listener relay (invented name playback.PlayerEventRelay).
package playback;

public class PlayerEventRelay {
    public analytics.AnalyticsHub hub;
}
