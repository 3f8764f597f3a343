// Stand-in for CameraX's LensFacingCameraFilter.
package config;

public class LensFilter {
    public final int lensFacing;

    public LensFilter(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
