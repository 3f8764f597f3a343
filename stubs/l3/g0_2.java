// Stand-in for Media3 MimeTypes (R8 name l3.g0_2): n = normalizeMimeType.
package l3;

import java.util.Locale;

public final class g0_2 {
    private g0_2() {
    }

    public static String n(String mimeType) {
        return mimeType == null ? null : mimeType.toLowerCase(Locale.ROOT);
    }
}
