// Stand-in for CameraX's CameraCaptureResult (invented name app.mls.CaptureEvent).
package app.mls;

public class CaptureEvent {
}
