// Stand-in for CameraX's ImageReaderProxy as this code reads it.
package camera;

import app.imaging.ImageFrame;

public interface ImageReader {
    ImageFrame acquireLatestImage();
}
