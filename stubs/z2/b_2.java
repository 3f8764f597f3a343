// Stand-in for androidx.datastore MutablePreferences (R8 name z2.b_2): d(key, value) sets a value.
package z2;

import java.util.LinkedHashMap;
import java.util.Map;

public class b_2 {
    public final Map<String, Object> values = new LinkedHashMap<>();

    public final void d(d_2 key, Object value) {
        values.put(key.a, value);
    }
}
