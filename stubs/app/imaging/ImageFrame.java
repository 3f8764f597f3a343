// Stand-in for CameraX's ImageProxy as an image reader hands it out.
package app.imaging;

public interface ImageFrame {
}
