// Stand-in for CameraX's SurfaceProcessorNode state holder (invented name core.Environments).
package core;

public class Environments {
    public SurfaceState surfaceState;
    public java.util.Set activeUpdates;

    public static class SurfaceState {
        public Object pendingUpdates;
    }
}
