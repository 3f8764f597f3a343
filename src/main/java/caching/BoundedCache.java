package caching;

import java.util.ArrayList;

/**
 * A scratch list per thread for the filter's candidate rules, so lookups on the WebView's
 * network threads need no allocation and no lock. initialCapacity sizes each list.
 */
public final class BoundedCache {
    public final int initialCapacity;
    private final ThreadLocal<ArrayList> lists;

    public BoundedCache(int initialCapacity) {
        this.initialCapacity = initialCapacity;
        this.lists = ThreadLocal.withInitial(() -> new ArrayList(initialCapacity));
    }

    public ArrayList get() {
        return lists.get();
    }
}
