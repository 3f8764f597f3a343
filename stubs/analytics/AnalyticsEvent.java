// Stand-in for Media3 AnalyticsCollector's merged event lambdas (event kind only).
package analytics;

public final class AnalyticsEvent {
    public final int kind;

    public AnalyticsEvent(int kind) {
        this.kind = kind;
    }
}
