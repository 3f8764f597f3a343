// Stand-in for shared_preferences_android's SharedPreferencesPlugin helpers (R8 name z9.x_2): b = preferencesFilter, c = transformPref.
package z9;

import camera.pigeon.h1_2;

import java.util.ArrayList;
import java.util.Set;

public final class x_2 {
    private x_2() {
    }

    /** A key passes when it is in the allow list; with no allow list, any value of a stored type passes. */
    public static boolean b(String key, Object value, Set allowList) {
        if (allowList == null) {
            return value instanceof Boolean || value instanceof Long || value instanceof String || value instanceof Double;
        }
        return allowList.contains(key);
    }

    /** Decodes the prefixed list and double forms; a stored set becomes a list; other values pass unchanged. */
    public static Object c(Object value, h1_2 listEncoder) {
        if (value instanceof String) {
            String string = (String) value;
            if (string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu")) {
                if (string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu!")) {
                    return value;
                }
                return listEncoder.b(string.substring("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu".length()));
            }
            if (string.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu")) {
                return Double.valueOf(string.substring("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu".length()));
            }
            return value;
        }
        if (value instanceof Set) {
            return new ArrayList((Set) value);
        }
        return value;
    }
}
