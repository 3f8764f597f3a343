package app.text;

import android.net.Uri;

import java.util.Locale;

// Helpers for matching saved logins to web pages.
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * The lowercased host of a saved login's url, without a trailing dot, or null when the url
     * names none. A url without a scheme ("example.com/login") is read as https.
     */
    public static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        String host = Uri.parse(trimmed.contains("://") ? trimmed : "https://" + trimmed).getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase(Locale.ROOT);
        while (host.endsWith(".")) {
            host = host.substring(0, host.length() - 1);
        }
        return host.isEmpty() ? null : host;
    }

    /**
     * The username as shown in a login chooser: its first character, then one bullet for each
     * further character before any '@', then the domain as it is. "alice@example.com" shows as
     * "a\u2022\u2022\u2022\u2022@example.com"; "" stays "".
     */
    public static String cleanUsername(String username) {
        String name = username == null ? "" : username.trim();
        if (name.isEmpty()) {
            return "";
        }
        int at = name.indexOf('@');
        int localEnd = at > 0 ? at : name.length();
        StringBuilder shown = new StringBuilder(name.length());
        shown.appendCodePoint(name.codePointAt(0));
        for (int i = Character.charCount(name.codePointAt(0)); i < localEnd; i++) {
            shown.append('\u2022');
        }
        return shown.append(name, localEnd, name.length()).toString();
    }
}
