// Stand-in for a CameraX component that takes a stream listener.
package app.imaging;

public interface NpuRuntime {
    void setListener(StreamListener listener);
}
