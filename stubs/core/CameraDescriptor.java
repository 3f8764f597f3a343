// Stand-in for CameraX's CameraInfo (invented name core.CameraDescriptor).
package core;

public class CameraDescriptor {
    public String getCameraId() {
        return null;
    }

    public androidx.lifecycle.c0_2 getCameraState() {
        return null;
    }
}
