package common;

import app.bridge2.SharedItem;

import java.util.ArrayList;
import java.util.List;

/** The stored share queue's list rules. */
public final class ShareLists {
    /** Shares older than two days are never offered again, so they are dropped when saving. */
    public static final long MAX_AGE_MS = 172800000L;

    private ShareLists() {}

    /** Appends item after dropping entries with the same id and entries older than two days. */
    public static List add(List items, SharedItem item, long now) {
        ArrayList<SharedItem> kept = new ArrayList<>();
        for (Object element : items) {
            SharedItem entry = (SharedItem) element;
            if (entry.id.equals(item.id) || now - entry.createdAt >= MAX_AGE_MS) continue;
            kept.add(entry);
        }
        kept.add(item);
        return kept;
    }

    /** The entries whose id differs from id, in order. */
    public static List removeById(String id, List items) {
        ArrayList<SharedItem> kept = new ArrayList<>();
        for (Object element : items) {
            SharedItem entry = (SharedItem) element;
            if (!entry.id.equals(id)) kept.add(entry);
        }
        return kept;
    }
}
