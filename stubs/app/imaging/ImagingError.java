// Stand-in for CameraX's ImageCaptureException.
package app.imaging;

public class ImagingError extends Exception {
    public final int imageCaptureError;

    public ImagingError(int imageCaptureError, String message, Throwable cause) {
        super(message, cause);
        this.imageCaptureError = imageCaptureError;
    }
}
