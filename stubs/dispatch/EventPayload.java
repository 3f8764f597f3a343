// Stand-in for a Media3 event (invented name dispatch.EventPayload) handed on with a time.
package dispatch;

public class EventPayload {
}
