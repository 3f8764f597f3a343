// Stand-in for CameraX ImageAnalysis/ImageCapture internals: the executor an image release runs on.
package app.imaging;

import java.util.concurrent.Executor;

public class CameraController {
    public final Executor executor;
    public camera.Releasable releaser;
    public StateSlot state;
    public camera.Repository repository;

    /** A lazily set control state. */
    public static class StateSlot {
        public Object value;

        public boolean isSet() {
            return value != null;
        }

        public Object getValue() {
            return value;
        }
    }

    public CameraController(Executor executor) {
        this.executor = executor;
    }
}
