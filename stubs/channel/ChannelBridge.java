// Stand-in for Flutter's BasicMessageChannel as the pigeon code names it, merged with CameraX's surface-edge updater (invented name channel.ChannelBridge).
package channel;

public class ChannelBridge {
    public ChannelBridge(messaging.MessengerHandle messenger, String name, messaging.CodecHandle codec, Object taskQueue) {
    }

    public void send(Object message, Object reply) {
    }

    public void updateNode(surface.SurfaceNode node, java.util.Map.Entry entry) {
    }
}
