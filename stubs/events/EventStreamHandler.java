// Stand-in for a Flutter plugin's event stream handler: the sink it emits to while listened to.
package events;

import messaging.EventReceiver;

public class EventStreamHandler {
    public EventReceiver sink;
}
