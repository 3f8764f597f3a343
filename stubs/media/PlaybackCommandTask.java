// Stand-in for a Media3 codec command that fails with an error code.
package media;

public class PlaybackCommandTask {
    public void fail(int code, String message, Throwable cause) {
    }
}
