// Stand-in for CameraX's CaptureNode: its current request and where images and failures go.
package capture;

import app.dispatch.CaptureFailure;
import app.imaging.ImageFrame;

public class CaptureNode {
    public Object currentRequest;

    public void handleImage(ImageFrame image) {
    }

    public void reportFailure(CaptureFailure failure) {
    }
}
