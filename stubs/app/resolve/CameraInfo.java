// Stand-in for CameraX camera info (invented name app.resolve.CameraInfo): whether the camera can deliver a size, up to its largest.
package app.resolve;

public class CameraInfo {
    public final int maxWidth;
    public final int maxHeight;

    public CameraInfo(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public boolean supports(int width, int height) {
        return width <= maxWidth && height <= maxHeight;
    }
}
