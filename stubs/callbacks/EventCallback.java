// Stand-in for a Media3 analytics event lambda (invented name callbacks.EventCallback): the event time, the output it concerns and the value that goes with it.
package callbacks;

import analytics.EventTime;

public final class EventCallback {
    public final EventTime eventTime;
    public final Object output;
    public final long value;

    public EventCallback(EventTime eventTime, Object output, long value) {
        this.eventTime = eventTime;
        this.output = output;
        this.value = value;
    }
}
