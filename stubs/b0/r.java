// Stand-in for the CameraX camera-pipe camera id (R8 name b0.r): b(id) gives its printable form.
package b0;

public final class r {
    private r() {
    }

    public static String b(String cameraId) {
        return "Camera " + cameraId;
    }
}
