package app.runtime;

/**
 * The code check that runs now, if any (a WebCheck). SpriteCheckController and its callers read
 * and replace it on the main thread.
 */
public final class CheckSlot {
    public volatile Object current;
}
