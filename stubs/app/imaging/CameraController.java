// Stand-in for CameraX ImageAnalysis/ImageCapture internals: the executor an image release runs on.
package app.imaging;

import java.util.concurrent.Executor;

public class CameraController {
    public final Executor executor;

    public CameraController(Executor executor) {
        this.executor = executor;
    }
}
