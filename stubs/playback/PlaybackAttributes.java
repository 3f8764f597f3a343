// Stand-in for Media3's AudioAttributes (invented name playback.PlaybackAttributes).
package playback;

public class PlaybackAttributes {
}
