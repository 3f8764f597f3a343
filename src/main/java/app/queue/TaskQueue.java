package app.queue;

import java.util.HashMap;

import app.runtime.CatalogStateException;
import app.runtime.NamedFlag;

/**
 * Request ids of jobs that may be cancelled by id while they run. At most {@link #capacity} run
 * at once, and one id runs once at a time.
 */
public final class TaskQueue {
    public final int capacity;
    public final HashMap<String, NamedFlag> active = new HashMap<>();

    public TaskQueue(int capacity) {
        this.capacity = capacity;
    }

    /** Throws IllegalArgumentException for a blank id and CatalogStateException when busy. */
    public synchronized NamedFlag reserve(String requestId) {
        if (requestId.trim().isEmpty() || requestId.length() > 128) {
            throw new IllegalArgumentException("requestId is invalid");
        }
        if (active.containsKey(requestId)) {
            throw new CatalogStateException("request " + requestId + " is already running");
        }
        if (active.size() >= capacity) {
            throw new CatalogStateException("too many requests are running");
        }
        NamedFlag flag = new NamedFlag(requestId);
        active.put(requestId, flag);
        return flag;
    }

    public synchronized void cancel(String requestId) {
        NamedFlag flag = active.get(requestId);
        if (flag != null) {
            flag.cancelled.set(true);
        }
    }

    /** Frees the id once its job has ended; a later reservation of the same id is a new one. */
    public synchronized void release(NamedFlag flag) {
        if (flag != null && active.get(flag.name) == flag) {
            active.remove(flag.name);
        }
    }
}
