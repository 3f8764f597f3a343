// Stand-in for a CameraX camera-state callback (invented name app.camera.CameraCallback).
package app.camera;

public class CameraCallback {
}
