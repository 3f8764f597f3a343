// Stand-in for CameraX's camera lookup (invented name app.resolve.CameraResolver): cameras known by id.
package app.resolve;

import java.util.concurrent.ConcurrentHashMap;

public class CameraResolver {
    public static final ConcurrentHashMap<String, CameraInfo> cameras = new ConcurrentHashMap<>();

    public static CameraInfo find(String cameraId) {
        return cameras.get(cameraId);
    }
}
