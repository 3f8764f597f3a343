// Stand-in for CameraX ResolutionSelector (R8 name b1.b_2).
package b1;

public class b_2 {
    public final a_2 aspectRatioStrategy;
    public final c_2 resolutionStrategy;
    public final camera.pigeon.TensorSlot resolutionFilter;
    public final int allowedResolutionMode;

    public b_2(a_2 aspectRatioStrategy, c_2 resolutionStrategy, camera.pigeon.TensorSlot resolutionFilter, int allowedResolutionMode) {
        this.aspectRatioStrategy = aspectRatioStrategy;
        this.resolutionStrategy = resolutionStrategy;
        this.resolutionFilter = resolutionFilter;
        this.allowedResolutionMode = allowedResolutionMode;
    }
}
