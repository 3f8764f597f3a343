// Stand-in for a Media3 listener that forwards timed events.
package events;

public interface Listener {
    void forwardEvent(long time, Event event);
}
