package app.vault;

/**
 * The stored sync state of one scope: vault id, data key, password-wrap salt and wrap, roster
 * profile, last published generation and whether local changes await publishing.
 */
public final class SyncPayload {
    public final String vault;
    public final byte[] key;
    public final String salt;
    public final String wrap;
    public final String profile;
    public final long generation;
    public final boolean dirty;

    public SyncPayload(String vault, byte[] key, String salt, String wrap, String profile, long generation, boolean dirty) {
        this.vault = vault;
        this.key = key;
        this.salt = salt;
        this.wrap = wrap;
        this.profile = profile;
        this.generation = generation;
        this.dirty = dirty;
    }
}
