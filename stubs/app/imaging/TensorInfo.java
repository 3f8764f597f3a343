// Stand-in for CameraX ImageProxy (named TensorInfo by the code).
package app.imaging;

public interface TensorInfo extends AutoCloseable {
    int getWidth();

    int getHeight();

    GgufModel getMetadata();

    @Override
    void close();
}
