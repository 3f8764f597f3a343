// Stand-in for CameraX merged listener lambda: kind 5 hands an image-available callback on with the wrapping reader.
package listeners;

import capture.ImageAvailableListener;
import capture.ImageReader;

public final class ListenerBridge implements ImageAvailableListener {
    public final int kind;
    public final ImageReader reader;
    public final ImageAvailableListener listener;

    public ListenerBridge(int kind, ImageReader reader, ImageAvailableListener listener) {
        this.kind = kind;
        this.reader = reader;
        this.listener = listener;
    }

}
