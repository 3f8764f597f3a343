// Stand-in for Media3 ExoPlayer's internal player (invented name player.ServiceState): its analytics collector, current video output and listener set.
package player;

import analytics.EventCollector;

public class ServiceState {
    public EventCollector collector = new EventCollector();
    public Object output;
    public final ListenerSet listeners = new ListenerSet();
}
