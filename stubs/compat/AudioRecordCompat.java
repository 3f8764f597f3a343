// Stand-in for CameraX's AudioRecord compat helpers (invented name compat.AudioRecordCompat).
package compat;

import android.media.AudioRecord;
import java.util.concurrent.Executor;

public class AudioRecordCompat {
    public static void addRoutingListener(AudioRecord audioRecord, Executor executor, audio.RoutingListener listener) {
    }

    public static void removeRoutingListener(AudioRecord audioRecord, audio.RoutingListener listener) {
    }
}
