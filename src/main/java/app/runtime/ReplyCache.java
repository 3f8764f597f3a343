package app.runtime;

import java.util.LinkedHashMap;

/**
 * A holder shared by two callers. SpriteNotifications' cache (kind 4) keeps the replies the user
 * approved, by approval id (TaskEntry values), in the order they were made; callers lock the cache
 * while they use entries. SpriteCheckController's (made without a kind) holds in current the code
 * check that runs now, if any (a WebCheck), read and replaced on the main thread.
 */
public final class ReplyCache {
    public final int kind;
    public final LinkedHashMap entries = new LinkedHashMap();
    /** DispatchCallable's name for entries: the same map. */
    public final LinkedHashMap replies = entries;
    public volatile Object current;

    public ReplyCache(int kind) {
        this.kind = kind;
    }

    public ReplyCache() {
        this(0);
    }
}
