// Stand-in for Media3 ListenerSet: counts the events it sends until released.
package mediautil;

import analytics.ListenerEvent;

import java.util.ArrayList;
import java.util.List;

public class ListenerGroup {
    public final List<Integer> sent = new ArrayList<>();
    public boolean released;

    public void sendEvent(int eventFlag, ListenerEvent event) {
        if (!released) sent.add(eventFlag);
    }

    public void release() {
        released = true;
        sent.clear();
    }
}
