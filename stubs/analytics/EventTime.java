// Stand-in for Media3's AnalyticsListener.EventTime (invented name analytics.EventTime): when an analytics event happened, in elapsed-realtime milliseconds.
package analytics;

public final class EventTime {
    public final long realtimeMs;

    public EventTime(long realtimeMs) {
        this.realtimeMs = realtimeMs;
    }
}
