// Stand-in for a library map of surfaces by id.
package maps;

import java.util.HashMap;

public class ThermalStatusListenerAdapter<K, V> extends HashMap<K, V> {
}
