// Stand-in for CameraX's effect DefaultSurfaceProcessor (invented name effect.EffectPipeline).
package effect;

public class EffectPipeline {
    public surface.Pipeline.Processor processor;
    public boolean released;
}
