// Stand-in for CameraX VideoCapture's stream-update source: the camera whose tag bundle and callbacks it uses.
package camera;

public class Environments {
    public Camera camera;

    /** The camera as this code reaches it: a tag store and a callback registry. */
    public static class Camera {
        public Object store;

        public void register(Object callback) {
        }
    }
}
