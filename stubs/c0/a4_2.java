// Stand-in for a CameraX camera-state owner (R8 name c0.a4_2): b = the deferred completed when it closes.
package c0;

public class a4_2 {
    public kotlinx.coroutines.CompletableDeferred b = kotlinx.coroutines.CompletableDeferredKt.CompletableDeferred(null);
}
