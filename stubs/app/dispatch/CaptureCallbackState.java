// Stand-in for CameraX TakePictureRequest callback state.
package app.dispatch;

public class CaptureCallbackState {
    public boolean aborted;
    public boolean started;
}
