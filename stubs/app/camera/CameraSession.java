// Stand-in for CameraX's Camera2 camera repository (invented name app.camera.CameraSession): the CameraManager its availability observer is registered with.
package app.camera;

import android.hardware.camera2.CameraManager;

public class CameraSession {
    public final CameraManager manager;

    public CameraSession(CameraManager manager) {
        this.manager = manager;
    }
}
