// Stand-in for CameraX BackportedFixQuirk: a = the lazily read backported-fix set.
package androidx.camera.core.internal.compat.quirk;

public class BackportedFixQuirk {
    public static final kotlin.Lazy a = kotlin.LazyKt.lazy(java.util.Collections::emptySet);
}
