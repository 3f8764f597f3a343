// Stand-in for CameraX's VideoSpec (invented name recording.SurfaceSpec).
package recording;

public class SurfaceSpec {
}
