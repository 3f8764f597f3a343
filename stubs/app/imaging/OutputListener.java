// Stand-in for CameraX's SurfaceRequest as the recorder reads it (invented name app.imaging.OutputListener).
package app.imaging;

import android.util.Range;
import android.util.Size;

public class OutputListener {
    public Request request;
    public SurfaceInput surfaceInput;
    public Size size;
    public Range frameRateRange;

    public static class Request {
        public java.util.concurrent.Future future;
    }
}
