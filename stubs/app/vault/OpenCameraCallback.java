// Stand-in for a CameraX camera-pipe merged callback (R8-merged lambda class, kind 6 = the camera-open listener handed to the opener).
package app.vault;

public final class OpenCameraCallback {
    public final int kind;

    public OpenCameraCallback(int kind) {
        this.kind = kind;
    }
}
