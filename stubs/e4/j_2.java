// Stand-in for Media3 RTSP playback listener (R8 name e4.j_2): d(startUs, tracks) on PLAY.
package e4;

public interface j_2 {
    void d(long startPositionUs, m8.j0_2 trackTimings);
}
