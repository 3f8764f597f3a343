// Stand-in for CameraX's CaptureNode failure: a request id and its error.
package app.dispatch;

import app.imaging.ImagingError;

public class CaptureFailure {
    public final int requestId;
    public final ImagingError error;

    public CaptureFailure(int requestId, ImagingError error) {
        this.requestId = requestId;
        this.error = error;
    }
}
