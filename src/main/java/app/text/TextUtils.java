package app.text;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.runtime.NotificationMessage;

/** Text helpers for the notification history. */
public final class TextUtils {
    private TextUtils() {
    }

    /** A notification extra as plain text: text lines joined by newlines, null as "". */
    public static String asText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof CharSequence[]) {
            StringBuilder joined = new StringBuilder();
            for (CharSequence line : (CharSequence[]) value) {
                if (line == null) {
                    continue;
                }
                if (joined.length() > 0) {
                    joined.append('\n');
                }
                joined.append(line);
            }
            return joined.toString().trim();
        }
        return value.toString().trim();
    }

    /** At most max characters; a cut text ends with an ellipsis. */
    public static String truncate(int max, String text) {
        if (text.length() <= max) {
            return text;
        }
        int end = max - 1;
        // Never split a surrogate pair.
        if (end > 0 && Character.isHighSurrogate(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(0, end) + "\u2026";
    }

    /** The earlier messages followed by the new ones, each once, the newest five kept. */
    public static List mergeMessages(List previous, List current) {
        LinkedHashSet<NotificationMessage> merged = new LinkedHashSet<>();
        merged.addAll((List<NotificationMessage>) previous);
        merged.addAll((List<NotificationMessage>) current);
        ArrayList<NotificationMessage> list = new ArrayList<>(merged);
        return new ArrayList<>(list.subList(Math.max(0, list.size() - 5), list.size()));
    }
}
