package app.runtime;

import java.util.LinkedHashMap;

/**
 * Replies the user approved, by approval id (TaskEntry values), in the order they were made.
 * Callers lock the cache while they use entries.
 */
public final class ReplyCache {
    public final int kind;
    public final LinkedHashMap entries = new LinkedHashMap();

    public ReplyCache(int kind) {
        this.kind = kind;
    }
}
