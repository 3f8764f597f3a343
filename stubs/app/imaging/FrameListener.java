// Stand-in for a CameraX image listener: counts images under its lock, then processes the reader.
package app.imaging;

import camera.ImageReader;

public class FrameListener {
    public final Object lock = new Object();
    public int count;

    public void process(ImageReader reader) {
    }
}
