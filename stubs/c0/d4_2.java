// Stand-in for the CameraX camera-pipe camera opener (R8 name c0.d4_2): b(id, config, callback) opens a camera.
package c0;

public class d4_2 {
    public Object b(String cameraId, p1_2 config, Object callback) {
        return new g3_2(null);
    }
}
