// Stand-in for CameraX ForwardingImageProxy: forwards to the wrapped image and tells its listeners when closed.
package app.imaging;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageWrapper implements TensorInfo {
    public final TensorInfo image;
    private final List<ImageCloseListener> closeListeners = new ArrayList<>();

    protected ImageWrapper(TensorInfo image) {
        this.image = image;
    }

    public void addOnImageCloseListener(ImageCloseListener listener) {
        synchronized (closeListeners) {
            closeListeners.add(listener);
        }
    }

    @Override
    public void close() {
        image.close();
        List<ImageCloseListener> listeners;
        synchronized (closeListeners) {
            listeners = new ArrayList<>(closeListeners);
        }
        for (ImageCloseListener listener : listeners) {
            try {
                listener.onImageClosed(this);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }

    @Override
    public GgufModel getMetadata() {
        return image.getMetadata();
    }
}
