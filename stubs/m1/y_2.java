// Stand-in for CameraX observable internals (R8 name m1.y_2): l = pending completers, m = observers.
package m1;

import java.util.HashSet;
import java.util.Set;

public class y_2 {
    public final Set l = new HashSet();
    public final Set m = new HashSet();
}
