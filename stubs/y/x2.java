// Stand-in for the CameraX camera-pipe-integration session processor (R8 name y.x2): m starts a capture session.
package y;

import kotlinx.coroutines.CompletableDeferredKt;

public class x2 {
    public static Object m(x2 processor, m2_2 sessionConfig, java.util.Map graphs, o0.r0_2 config) {
        return CompletableDeferredKt.CompletableDeferred(kotlin.Unit.INSTANCE);
    }
}
