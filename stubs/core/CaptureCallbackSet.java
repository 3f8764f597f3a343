// Stand-in for CameraX's CameraCaptureCallback (invented name core.CaptureCallbackSet).
package core;

public class CaptureCallbackSet {
    public void onCaptureCompleted(Object captureId, app.mls.CaptureEvent result) {
    }

    public void onCaptureFailed(Object captureId, capture.FailureInfo failure) {
    }
}
