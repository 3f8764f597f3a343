package app.runtime;

import java.util.LinkedHashMap;

/**
 * Replies the user approved, by approval id (TaskEntry values), in the order they were made.
 * Callers lock the cache while they use entries.
 */
public final class ReplyCache {
    public final int kind;
    public final LinkedHashMap entries = new LinkedHashMap();
    /** DispatchCallable's name for entries: the same map. */
    public final LinkedHashMap replies = entries;

    public ReplyCache(int kind) {
        this.kind = kind;
    }
}
