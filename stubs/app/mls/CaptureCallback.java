// Stand-in for CameraX's Camera2 capture-callback adapter (invented name app.mls.CaptureCallback): it hands capture events on to the wrapped Camera2 callback.
package app.mls;

import android.hardware.camera2.CameraCaptureSession;

public class CaptureCallback {
    public final CameraCaptureSession.CaptureCallback callback;

    public CaptureCallback(CameraCaptureSession.CaptureCallback callback) {
        this.callback = callback;
    }
}
