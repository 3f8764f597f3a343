// Stand-in for Media3 ExoPlaybackException.
package playback;

public class PlaybackFailure extends Exception {
    public PlaybackFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
