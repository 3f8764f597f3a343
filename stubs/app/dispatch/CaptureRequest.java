// Stand-in for CameraX's ProcessingRequest: its request id.
package app.dispatch;

public class CaptureRequest {
    public int id;
}
