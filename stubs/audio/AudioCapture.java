// Stand-in for CameraX's AudioSource (invented name audio.AudioCapture).
package audio;

import java.util.concurrent.Executor;

public class AudioCapture {
    public Object state;
    public Executor callbackExecutor;
    public camera.CallbackTask callback;
}
