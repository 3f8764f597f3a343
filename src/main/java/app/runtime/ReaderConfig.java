package app.runtime;

/** Where an identity read gets its file digests: the shared file hash cache. */
public final class ReaderConfig {
    public final FileHashCache hasher;

    public ReaderConfig(FileHashCache hasher) {
        this.hasher = hasher;
    }
}
