// Stand-in for CameraX ProcessingRequest.
package app.dispatch;

public class PendingCapture {
    public final int requestId;
    public final CaptureCallbackState callbackState = new CaptureCallbackState();

    public PendingCapture(int requestId) {
        this.requestId = requestId;
    }
}
