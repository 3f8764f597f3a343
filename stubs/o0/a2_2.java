// Stand-in for CameraX observable internals (R8 name o0.a2_2): b.w = the observer list, e = the observer set.
package o0;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class a2_2 {
    public final Observers b = new Observers();
    public final Set e = new HashSet();

    public static class Observers {
        public Object w = new ArrayList();
    }
}
