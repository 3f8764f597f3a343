// Stand-in for CameraX's DefaultSurfaceProcessor (invented name surface.Pipeline).
package surface;

public class Pipeline {
    public Processor processor;
    public boolean released;

    public interface Processor {
        void apply(app.imaging.SurfaceInput input);
    }
}
