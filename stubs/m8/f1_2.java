// Stand-in for Guava RegularImmutableMap (R8 name m8.f1_2): c(n, keysAndValues, null) builds a map of n entries.
package m8;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class f1_2 {
    private f1_2() {
    }

    public static Map c(int size, Object[] keysAndValues, Object builder) {
        LinkedHashMap map = new LinkedHashMap();
        for (int i = 0; i < size; i++) {
            map.put(keysAndValues[2 * i], keysAndValues[2 * i + 1]);
        }
        return Collections.unmodifiableMap(map);
    }
}
