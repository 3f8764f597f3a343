// Stand-in for CameraX's pending surface update (invented name recording.SurfaceUpdate).
package recording;

public class SurfaceUpdate {
}
