// Stand-in for webview_flutter AndroidWebkitLibraryPigeonInstanceManager (R8 name ea.c_2): d(instance) tells whether it is registered.
package ea;

import java.util.IdentityHashMap;

public class c_2 {
    public final IdentityHashMap<Object, Long> ids = new IdentityHashMap<>();

    public boolean d(Object instance) {
        return ids.containsKey(instance);
    }
}
