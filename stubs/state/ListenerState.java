// Stand-in for Media3 state holder whose updates are posted to a handler.
package state;

public class ListenerState {
    public Object value;
    public Object delivered;
    public Object poster;
}
