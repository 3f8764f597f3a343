package app.runtime;

import java.io.File;
import java.util.concurrent.CancellationException;

/** One model file being copied into the derivatives vault; cancel stops it at its next chunk. */
public final class CopyJob {
    public final File source;
    public volatile boolean cancelled;

    public CopyJob(File source) {
        this.source = source;
    }

    public final void cancel() {
        cancelled = true;
    }

    public final void throwIfCancelled() {
        if (cancelled) {
            throw new CancellationException("cancelled");
        }
    }
}
