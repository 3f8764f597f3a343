package app.bridge;

import app.runtime.ReplyCache;
import app.runtime.TaskEntry;

import java.util.Map;

import kotlin.jvm.functions.Function1;

/**
 * Tells whether an approved reply in the cache has run out at the given moment: an approval is good
 * from its creation for under 2 minutes on the monotonic clock.
 */
public final class TimeComparator implements Function1 {
    public final long now;
    public final ReplyCache cache;

    public TimeComparator(long now, ReplyCache cache) {
        this.now = now;
        this.cache = cache;
    }

    @Override
    public Object invoke(Object obj) {
        TaskEntry entry = (TaskEntry) ((Map.Entry) obj).getValue();
        long created = entry.createdMs;
        return now < created || now - created >= 120000L;
    }
}
