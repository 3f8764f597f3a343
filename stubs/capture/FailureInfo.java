// Stand-in for CameraX's CameraCaptureFailure (invented name capture.FailureInfo).
package capture;

public class FailureInfo {
}
