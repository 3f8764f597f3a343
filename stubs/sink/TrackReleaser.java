// Stand-in for Media3's DefaultAudioSink track-release executor state (invented name sink.TrackReleaser).
package sink;

public class TrackReleaser {
    public static final Object lock = new Object();
    public static int pendingCount;
    public static java.util.concurrent.ExecutorService executor;
}
