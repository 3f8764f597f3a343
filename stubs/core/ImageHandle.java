// Stand-in for CameraX's ImageProxy (closed when its work fails).
package core;

public interface ImageHandle {
    void close();
}
