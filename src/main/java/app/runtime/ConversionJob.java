package app.runtime;

/**
 * One running model conversion as its status reports it: the bytes done of the total and the
 * phase it is in. The derivative job (DerivativeTask) is one.
 */
public class ConversionJob {
    public volatile long doneBytes;
    public volatile long totalBytes;
    public volatile String phase;

    public final void updateProgress(long doneBytes, long totalBytes, String phase) {
        this.doneBytes = doneBytes;
        this.totalBytes = totalBytes;
        this.phase = phase;
    }
}
