// Stand-in for CameraX's combination table helper (R8 name t.c0_2): a = the lazy table, a(x, y) the PRIV+YUV combinations of two sizes.
package t;

import java.util.ArrayList;
import java.util.List;

public class c0_2 {
    public static final kotlin.Lazy a = kotlin.LazyKt.lazy(ArrayList::new);

    public static List a(o0.k2_2 first, o0.k2_2 second) {
        List result = new ArrayList();
        for (o0.m2_2 type : new o0.m2_2[]{o0.m2_2.PRIV, o0.m2_2.YUV}) {
            o0.j2_2 combination = new o0.j2_2();
            combination.a(l4.b_2.C(o0.m2_2.PRIV, first, o0.n2_2.e));
            combination.a(l4.b_2.C(type, second, o0.n2_2.e));
            result.add(combination);
        }
        return result;
    }
}
