// Stand-in for CameraX's VideoEncoderSession.
package video;

public class VideoSession {
    public void release() {
    }
}
