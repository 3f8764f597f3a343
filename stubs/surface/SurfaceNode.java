// Stand-in for CameraX's SurfaceEdge (invented name surface.SurfaceNode).
package surface;

public class SurfaceNode {
}
