// Stand-in for the CameraX camera-pipe-integration use-case camera (R8 name y.z0_2): m gives its request control; b and i submit.
package y;

import java.util.List;
import java.util.Map;

import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Deferred;

public class z0_2 {
    public static z0_2 m(z0_2 camera) {
        return camera;
    }

    public Deferred b(List captureConfigs, List requestTemplates, List flashModes) {
        return CompletableDeferredKt.CompletableDeferred(kotlin.Unit.INSTANCE);
    }

    public Deferred i(Map tags, m2_2 sessionConfig, o0.r0_2 config) {
        return CompletableDeferredKt.CompletableDeferred(kotlin.Unit.INSTANCE);
    }
}
