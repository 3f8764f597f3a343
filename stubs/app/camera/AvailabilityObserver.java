// Stand-in for CameraX's camera-availability observer (invented name app.camera.AvailabilityObserver).
package app.camera;

import android.hardware.camera2.CameraManager;

public class AvailabilityObserver extends CameraManager.AvailabilityCallback {
}
