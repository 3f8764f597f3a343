// Stand-in for CameraX ImageReaderProxy.
package capture;

import android.view.Surface;

import java.util.concurrent.Executor;

import app.imaging.TensorInfo;

public interface ImageReader {
    TensorInfo acquireLatestImage();

    TensorInfo acquireNextImage();

    void close();

    void flush();

    Surface getSurface();

    int getWidth();

    int getHeight();

    int getFormat();

    int getMaxImages();

    void setOnImageAvailableListener(ImageAvailableListener listener, Executor executor);
}
