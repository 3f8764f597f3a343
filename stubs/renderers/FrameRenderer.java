// Stand-in for a Flutter image texture renderer.
package renderers;

public class FrameRenderer {
    public boolean released;
    public int updates;

    public void update() {
        updates++;
    }
}
