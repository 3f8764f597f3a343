// Stand-in for the pigeon instance manager's registry (addDartCreatedInstance).
package app.bridge;

import java.util.HashMap;
import java.util.Map;

public class Registry {
    public final Map<Long, Object> instances = new HashMap<>();

    public synchronized void register(long identifier, Object instance) {
        if (instances.containsKey(identifier)) {
            throw new IllegalArgumentException("Identifier has already been added: " + identifier);
        }
        instances.put(identifier, instance);
    }
}
