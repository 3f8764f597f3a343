// Stand-in for Media3's ListenerSet (invented package player): sendEvent hands the event flag and event to every listener added.
package player;

import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerSet {
    public interface Listener {
        void onEvent(int eventFlag, Object event);
    }

    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public void sendEvent(int eventFlag, Object event) {
        for (Listener listener : listeners) {
            listener.onEvent(eventFlag, event);
        }
    }
}
