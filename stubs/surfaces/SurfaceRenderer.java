// Stand-in for a Flutter surface texture renderer.
package surfaces;

public class SurfaceRenderer {
    public boolean released;
    public int updates;

    public void update() {
        updates++;
    }
}
