// Stand-in for a CameraX camera-availability callback (invented name app.camera.AvailabilityListener).
package app.camera;

import android.hardware.camera2.CameraManager;

public class AvailabilityListener extends CameraManager.AvailabilityCallback {
}
