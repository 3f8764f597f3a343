// Stand-in for CameraX ForwardingImageProxy.OnImageCloseListener.
package app.imaging;

public interface ImageCloseListener {
    void onImageClosed(ImageWrapper image) throws Exception;
}
