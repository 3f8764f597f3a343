// Stand-in for a Media3 event dispatcher (invented name dispatch.EventInvoker): dispatch hands an event on with its time.
package dispatch;

public interface EventInvoker {
    void dispatch(EventPayload event, long timeMs);
}
