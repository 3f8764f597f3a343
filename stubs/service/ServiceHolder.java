// Stand-in for a Media3 holder of a player component (invented name service.ServiceHolder).
package service;

import player.StateBridge;

public class ServiceHolder {
    public StateBridge bridge;
}
