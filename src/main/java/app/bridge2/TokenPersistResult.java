package app.bridge2;

/** How a refreshed session token was stored: written, already stored, or replaced meanwhile. */
public enum TokenPersistResult {
    PERSISTED,
    ALREADY_CURRENT,
    SUPERSEDED
}
