// Stand-in for Media3 muxer metadata key names (invented name app.codec.EventNames).
package app.codec;

public final class EventNames {
    public static final String CAPTURE_RATE = "com.android.capture.fps";

    private EventNames() {
    }
}
