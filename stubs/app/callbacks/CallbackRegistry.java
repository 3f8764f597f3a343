// Stand-in for a library's set of registered completion callbacks (invented name app.callbacks.CallbackRegistry).
package app.callbacks;

public class CallbackRegistry {
    public final java.util.Set callbacks = new java.util.LinkedHashSet();
}
