// Stand-in for Media3's DefaultAnalyticsCollector (invented name analytics.AnalyticsHub).
package analytics;

public class AnalyticsHub {
    public compat.QueueTracker queueTracker;
    public timeline.PlayerHandle player;
}
