// Stand-in for Media3 RtspMessageUtil (R8 name e4.e0_2): message patterns, method names and header parsing.
package e4;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class e0_2 {
    public static final Pattern a = Pattern.compile("([A-Z_]+) (.*) RTSP/1\\.0");
    public static final Pattern b = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)");
    public static final String h = "\r\n";
    private static final String[] METHODS = {"", "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY", "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN"};

    private e0_2() {
    }

    public static String g(int method) {
        return method > 0 && method < METHODS.length ? METHODS[method] : "";
    }

    public static int a(String method) {
        for (int i = 1; i < METHODS.length; i++) {
            if (METHODS[i].equals(method)) {
                return i;
            }
        }
        throw new IllegalArgumentException(method);
    }

    /** The methods of a Public header, as method numbers. */
    public static List b(String publicHeader) {
        List out = new ArrayList();
        if (publicHeader != null) {
            for (String m : publicHeader.split(",\\s?")) {
                for (int i = 1; i < METHODS.length; i++) {
                    if (METHODS[i].equals(m.trim())) {
                        out.add(i);
                    }
                }
            }
        }
        return out;
    }

    public static c0_2 d(Uri uri) {
        String info = uri.getUserInfo();
        if (info == null || !info.contains(":")) {
            return null;
        }
        int colon = info.indexOf(':');
        return new c0_2(info.substring(0, colon), info.substring(colon + 1));
    }

    public static i_2 e(String challenge) {
        String c = challenge.trim();
        return new i_2(c.startsWith("Digest") ? 2 : 1, c);
    }

    /** "ID[;timeout=SECONDS]", 60 s by default. */
    public static d0_2 c(String session) {
        Matcher m = Pattern.compile("([\\w$\\-_.+]+)(?:;\\s?timeout=(\\d+))?").matcher(session);
        if (!m.matches()) {
            throw new IllegalArgumentException(session);
        }
        return new d0_2(m.group(1), m.group(2) == null ? 60000L : Long.parseLong(m.group(2)) * 1000L);
    }
}
