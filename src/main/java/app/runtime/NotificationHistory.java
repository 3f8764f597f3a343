package app.runtime;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

/**
 * The notification history: recent rows (newest first) and older ones that recent overflowed
 * into. Callers lock the history while they use the lists.
 */
public final class NotificationHistory {
    public static final int MAX_RECENT = 50;
    public static final int MAX_OLDER = 200;
    /** Removed notifications are forgotten a week after they left the phone. */
    public static final long KEEP_REMOVED_MS = 7L * 24 * 3600 * 1000;

    public final ArrayList recent = new ArrayList();
    public final ArrayList older = new ArrayList();
    /** DispatchCallable's names for recent and older: the same two lists. */
    public final ArrayList entries = recent;
    public final ArrayList archive = older;

    /** Every row, recent first. */
    public synchronized List<NotificationRow> rows() {
        ArrayList<NotificationRow> rows = new ArrayList<>(recent);
        rows.addAll(older);
        return rows;
    }

    public synchronized NotificationRow findByRef(String ref) {
        for (NotificationRow row : rows()) {
            if (row.ref.equals(ref)) {
                return row;
            }
        }
        return null;
    }

    /** Removes and returns the first row, recent before older, that the predicate accepts. */
    public synchronized NotificationRow takeMatching(Function1 predicate) {
        for (ArrayList list : new ArrayList[]{recent, older}) {
            for (int i = 0; i < list.size(); i++) {
                if (Boolean.TRUE.equals(predicate.invoke(list.get(i)))) {
                    return (NotificationRow) list.remove(i);
                }
            }
        }
        return null;
    }

    /** Drops rows removed too long ago and moves what recent cannot hold to older. */
    public synchronized void trim(long nowMs) {
        for (ArrayList list : new ArrayList[]{recent, older}) {
            list.removeIf(row -> !((NotificationRow) row).isActive() && nowMs - ((NotificationRow) row).removedMs > KEEP_REMOVED_MS);
        }
        while (recent.size() > MAX_RECENT) {
            older.add(0, recent.remove(recent.size() - 1));
        }
        while (older.size() > MAX_OLDER) {
            older.remove(older.size() - 1);
        }
    }

    public synchronized void clear() {
        recent.clear();
        older.clear();
    }

    public synchronized String toJson() {
        JSONArray rows = new JSONArray();
        try {
            for (ArrayList list : new ArrayList[]{recent, older}) {
                for (Object item : list) {
                    NotificationRow row = (NotificationRow) item;
                    JSONArray messages = new JSONArray();
                    for (NotificationMessage message : row.messages) {
                        messages.put(new JSONObject().put("sender", message.sender).put("text", message.text)
                                .put("atMs", message.timestampMs));
                    }
                    rows.put(new JSONObject().put("ref", row.ref).put("key", row.key).put("package", row.packageName)
                            .put("app", row.app).put("postedMs", row.postedMs).put("title", row.title)
                            .put("text", row.text).put("bigText", row.bigText).put("conversation", row.conversation)
                            .put("messages", messages).put("canReply", row.canReply).put("removedMs", row.removedMs)
                            .put("recent", list == recent));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return rows.toString();
    }

    /**
     * Replaces the history with a saved one. Rows that were on the phone when the process ended
     * may be gone now, so they come back as removed at nowMs; the listener re-adds live ones.
     */
    public synchronized void restore(long nowMs, String saved) throws JSONException {
        JSONArray rows = new JSONArray(saved);
        ArrayList<NotificationRow> restoredRecent = new ArrayList<>();
        ArrayList<NotificationRow> restoredOlder = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            JSONArray rawMessages = o.getJSONArray("messages");
            ArrayList<NotificationMessage> messages = new ArrayList<>();
            for (int m = 0; m < rawMessages.length(); m++) {
                JSONObject message = rawMessages.getJSONObject(m);
                messages.add(new NotificationMessage(message.getLong("atMs"), message.getString("sender"), message.getString("text")));
            }
            long removedMs = o.getLong("removedMs");
            NotificationRow row = new NotificationRow(o.getString("ref"), o.getString("key"), o.getString("package"),
                    o.getString("app"), o.getLong("postedMs"), o.getString("title"), o.getString("text"),
                    o.optString("bigText", ""), o.getString("conversation"), messages, o.getBoolean("canReply"),
                    removedMs != 0L ? removedMs : nowMs);
            (o.getBoolean("recent") ? restoredRecent : restoredOlder).add(row);
        }
        recent.clear();
        recent.addAll(restoredRecent);
        older.clear();
        older.addAll(restoredOlder);
        trim(nowMs);
    }
}
