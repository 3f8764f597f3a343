package app.text;

import kotlin.text.StringsKt;

/** Kotlin's string helpers under the names the merged classes call them by. */
public final class StringUtils {
    private StringUtils() {}

    public static boolean startsWith(String text, String prefix) {
        return StringsKt.startsWith(text, prefix, false);
    }

    public static String trimChar(String text, char c) {
        return StringsKt.trim(text, new char[]{c});
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
