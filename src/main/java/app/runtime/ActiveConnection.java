package app.runtime;

import java.io.File;
import java.net.HttpURLConnection;

import app.sprite.ModelStore;
import kotlin.jvm.functions.Function1;

/**
 * One model download, as kept in the store's download map under its id: what to fetch, where to
 * put it and what it must hash to, and the state a cancel reaches (the flag and the connection).
 */
public final class ActiveConnection {
    public final ModelStore models;
    public final String downloadId;
    public final String url;
    public final File file;
    public final String relPath;
    public final String sha256;
    /** The expected size, or -1 when the request gave none. */
    public final long bytes;
    /** Takes each progress event (a map) for sprite/runtime_events. */
    public final Function1 events;
    /** A file already at the target that hashes right is kept instead of fetched again. */
    public final boolean keepExisting;
    public volatile boolean cancelled;
    public volatile HttpURLConnection connection;

    public ActiveConnection(ModelStore models, String downloadId, String url, File file, String relPath, String sha256,
                            long bytes, Function1 events, boolean keepExisting) {
        this.models = models;
        this.downloadId = downloadId;
        this.url = url;
        this.file = file;
        this.relPath = relPath;
        this.sha256 = sha256;
        this.bytes = bytes;
        this.events = events;
        this.keepExisting = keepExisting;
    }
}
