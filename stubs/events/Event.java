// Stand-in for a Media3 analytics event passed to a listener.
package events;

public class Event {
}
