package app.runtime;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What the browser guard knows about one WebView: the page it shows, whether filtering is off
 * for it (the user allowed the view, or its host is on the allowlist) and the counts of requests
 * it filtered and blocked since the page started.
 */
public final class PageTracker {
    public final Long viewId;
    public volatile String page = "";
    public volatile String host = "";
    /** Set by set_view_allow: filtering is off for this view. */
    public volatile boolean allow;
    /** Filtering is off for the current page. */
    public volatile boolean paused;
    /** The view shows a blank page (a reset private tab): nothing is filtered or counted. */
    public volatile boolean closed;
    public volatile boolean flushScheduled;
    public final AtomicInteger requestCount = new AtomicInteger();
    public final AtomicInteger blockedCount = new AtomicInteger();
    public final AtomicLong totalNanos = new AtomicLong();
    public final AtomicLong maxNanos = new AtomicLong();
    public final ConcurrentHashMap<String, AtomicInteger> hostCounts = new ConcurrentHashMap<>();

    public PageTracker(long viewId) {
        this.viewId = viewId;
    }

    /** A new page starts: its counts start from zero. */
    public void record(String url) {
        requestCount.set(0);
        blockedCount.set(0);
        totalNanos.set(0L);
        maxNanos.set(0L);
        hostCounts.clear();
        note(url);
    }

    /** The page the view shows now, as the app reports it; the counts are kept. */
    public void note(String url) {
        String newHost;
        try {
            String value = Uri.parse(url).getHost();
            newHost = value != null ? value.toLowerCase(Locale.ROOT) : "";
        } catch (Exception e) {
            newHost = "";
        }
        page = url;
        host = newHost;
        closed = "about:blank".equals(url);
        refresh();
    }

    /** Re-reads the allowlist and the view's own allow for the current host. */
    public void refresh() {
        boolean allowed = allow;
        String current = host;
        for (String allowedHost : BrowserGuard.allowedHosts) {
            if (current.length() > 0 && DomainNames.isSubdomainOf(current, allowedHost)) {
                allowed = true;
                break;
            }
        }
        paused = allowed;
    }

    /** Called once a new filter policy is in place. */
    public void applyPolicy() {
        refresh();
    }

    public Map<String, Object> snapshot() {
        LinkedHashMap<String, Object> hosts = new LinkedHashMap<>();
        for (Map.Entry<String, AtomicInteger> entry : hostCounts.entrySet()) {
            hosts.put(entry.getKey(), entry.getValue().get());
        }
        int requests = requestCount.get();
        LinkedHashMap<String, Object> stats = new LinkedHashMap<>();
        stats.put("view_id", viewId);
        stats.put("page", page);
        stats.put("host", host);
        stats.put("paused", paused);
        stats.put("requests", requests);
        stats.put("blocked", blockedCount.get());
        stats.put("avg_us", requests == 0 ? 0L : totalNanos.get() / requests / 1000L);
        stats.put("max_us", maxNanos.get() / 1000L);
        stats.put("hosts", hosts);
        return stats;
    }
}
