// Stand-in for Media3 DefaultAnalyticsCollector: sends events to its listeners.
package analytics;

import mediautil.ListenerGroup;

public class Dispatcher {
    public final ListenerGroup listeners = new ListenerGroup();
    public long lastEventTime;

    public long currentEventTime() {
        return android.os.SystemClock.elapsedRealtime();
    }

    public void sendEvent(long eventTime, int eventFlag, AnalyticsEvent event) {
        lastEventTime = eventTime;
        listeners.sendEvent(eventFlag, new ListenerEvent(event.kind));
    }
}
