package app.runtime;

import java.util.WeakHashMap;

public abstract class InstanceRegistry {
    /**
     * Keys are weak, so entries vanish once a key is otherwise unreachable. The map is not
     * synchronized.
     */
    public static final WeakHashMap REGISTRY = new WeakHashMap();
    /** MainActivity's name for the registry: code-check controllers by Flutter engine. */
    public static final WeakHashMap byEngine = REGISTRY;
}
