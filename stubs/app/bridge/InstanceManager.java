// Stand-in for webview_flutter_android's AndroidWebkitLibraryPigeonInstanceManager.
package app.bridge;

import java.util.IdentityHashMap;
import java.util.Map;

public class InstanceManager {
    private final Map<Object, Long> identifiers = new IdentityHashMap<>();
    private long nextIdentifier = 65536;

    /** Adds an instance that Dart created under the identifier Dart chose. */
    public synchronized void register(long identifier, Object instance) {
        addInstance(identifier, instance);
    }

    public synchronized boolean containsInstance(Object instance) {
        return identifiers.containsKey(instance);
    }

    public synchronized void addInstance(long identifier, Object instance) {
        identifiers.put(instance, identifier);
    }

}
