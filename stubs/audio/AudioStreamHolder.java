// Stand-in for CameraX's AudioStreamImpl (invented name audio.AudioStreamHolder).
package audio;

import android.media.AudioRecord;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioStreamHolder {
    public final AtomicBoolean started = new AtomicBoolean();
    public Object callback;
    public java.util.concurrent.Executor callbackExecutor;
    public RoutingListener routingListener;
    public AudioRecord audioRecord;

    public void checkNotReleased() {
    }
}
