// Stand-in for a Media3 event dispatch helper: an event with its time to a handler.
package delivery;

import events.Event;

public final class Dispatcher {
    private Dispatcher() {}

    public static void dispatch(long time, Event event, Object handler) {
    }
}
