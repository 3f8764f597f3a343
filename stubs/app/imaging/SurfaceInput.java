// Stand-in for CameraX's DynamicRange (invented name app.imaging.SurfaceInput).
package app.imaging;

public class SurfaceInput {
}
