// Stand-in for Guava ListMultimap (R8 name m8.k0_2): g(key) = the values; v = the backing map, whose keySet().l_3() iterates the keys.
package m8;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class k0_2 {
    public final Backing v = new Backing();

    public void put(String key, String value) {
        v.map.computeIfAbsent(key, k -> new ArrayList()).add(value);
    }

    public j0_2 g(String key) {
        List values = v.map.get(key);
        return new a1_2(values == null ? new ArrayList() : values);
    }

    public static final class Backing {
        final LinkedHashMap<String, List> map = new LinkedHashMap<>();

        public Keys keySet() {
            return new Keys(new ArrayList<>(map.keySet()));
        }
    }

    public static final class Keys {
        private final List<String> keys;

        Keys(List<String> keys) {
            this.keys = keys;
        }

        public Iterator l_3() {
            return keys.iterator();
        }
    }
}
