package util;

import kotlin.jvm.functions.Function1;

/** The current screen's "control" sender on family_ai/screen, set by MainActivity while it lives. */
public final class RangeUtils {
    public static volatile Function1 screenCallback;

    private RangeUtils() {}
}
