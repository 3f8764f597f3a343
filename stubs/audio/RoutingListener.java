// Stand-in for CameraX's AudioStreamImpl routing callback (invented name audio.RoutingListener).
package audio;

public class RoutingListener {
    public final AudioStreamHolder stream;

    public RoutingListener(AudioStreamHolder stream) {
        this.stream = stream;
    }
}
