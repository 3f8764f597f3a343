// Stand-in for CameraX's AudioStreamImpl holder (invented name audio.AudioCaptureController).
package audio;

public class AudioCaptureController {
    public AudioStreamHolder stream;
}
