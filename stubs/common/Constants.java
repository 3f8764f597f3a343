// Stand-in for a Media3 constants class (invented name common.Constants) that DelayedAction reads only to have it initialised.
package common;

public final class Constants {
    public static final String NAME = "ExoPlayer";

    private Constants() {
    }
}
