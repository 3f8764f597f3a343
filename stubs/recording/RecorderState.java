// Stand-in for CameraX's Recorder surface-request listener (invented name recording.RecorderState).
package recording;

public class RecorderState {
    public RecorderCore recorder;
}
