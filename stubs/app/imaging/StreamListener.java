// Stand-in for a CameraX stream listener.
package app.imaging;

public interface StreamListener {
}
