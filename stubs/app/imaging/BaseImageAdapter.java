// Stand-in for CameraX's ImageAnalysisAbstractAnalyzer (invented name app.imaging.BaseImageAdapter).
package app.imaging;

public abstract class BaseImageAdapter {
    public abstract TensorInfo acquireNextImage(capture.ImageReader imageReader);

    public abstract void onReleased();

    public abstract void dispatchImage(TensorInfo tensorInfo);

    public future.PendingResult resolve(TensorInfo tensorInfo) {
        return null;
    }
}
