// Stand-in for a Media3 component that reaches its player (invented name player.StateBridge).
package player;

public class StateBridge {
    public ServiceState serviceState;
}
