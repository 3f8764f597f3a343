// Stand-in for a CameraX camera config holder (R8 name t.i0_2): c, d = lazy option maps, e = lazy mode info, f = lazy mode config.
package t;

import java.util.Collections;

public class i0_2 {
    public kotlin.Lazy c = kotlin.LazyKt.lazy(Collections::emptyMap);
    public kotlin.Lazy d = kotlin.LazyKt.lazy(Collections::emptyMap);
    public kotlin.Lazy e = kotlin.LazyKt.lazy(o0.e2_2::new);
    public kotlin.Lazy f = kotlin.LazyKt.lazy(() -> null);
}
