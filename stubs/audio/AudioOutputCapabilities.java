// Stand-in for Media3's AudioCapabilities (invented name audio.AudioOutputCapabilities).
package audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;

public class AudioOutputCapabilities {
    public static AudioOutputCapabilities fromBroadcast(Context context, Intent intent, playback.PlaybackAttributes attributes, AudioDeviceInfo routedDevice) {
        return new AudioOutputCapabilities();
    }
}
