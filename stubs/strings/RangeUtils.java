// Stand-in for Media3 Util.toUpperInvariant.
package strings;

import java.util.Locale;

public final class RangeUtils {
    private RangeUtils() {}

    public static String toUpperInvariant(String text) {
        return text == null ? null : text.toUpperCase(Locale.US);
    }
}
