package app.runtime;

/** Throws when the work it guards was cancelled. */
public interface CancellationCheck {
    void ensureActive();
}
