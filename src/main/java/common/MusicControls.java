package common;

import kotlin.jvm.functions.Function2;

/** Where media-session commands go: the current screen's music-controls channel, set by MainActivity. */
public final class MusicControls {
    public static volatile Function2 handler;

    private MusicControls() {}
}
