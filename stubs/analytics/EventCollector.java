// Stand-in for Media3's AnalyticsCollector (invented name analytics.EventCollector): stamps events and hands each (time, event flag, event) to the registered listeners.
package analytics;

import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventCollector {
    public interface Listener {
        void onEvent(EventTime eventTime, int eventFlag, Object event);
    }

    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventTime createEventTime() {
        return new EventTime(SystemClock.elapsedRealtime());
    }

    public void send(EventTime eventTime, int eventFlag, Object event) {
        for (Listener listener : listeners) {
            listener.onEvent(eventTime, eventFlag, event);
        }
    }
}
