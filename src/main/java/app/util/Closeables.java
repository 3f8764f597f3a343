package app.util;

import java.io.Closeable;

import kotlin.io.CloseableKt;

/** Kotlin's closing helper under the name the merged classes call it by. */
public final class Closeables {
    private Closeables() {
    }

    /** Closes after a failure; a failure of close is added to the first one as suppressed. */
    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}
