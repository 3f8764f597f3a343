// Stand-in for Media3's ExoPlayerImpl (invented name playback.PlayerImpl).
package playback;

public class PlayerImpl implements timeline.PlayerHandle {
    public Object currentTimeline() {
        return null;
    }
}
