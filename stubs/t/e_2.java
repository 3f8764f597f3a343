// Stand-in for a CameraX camera-id tracker (R8 name t.e_2): b = lock, c = current, e = count, d = ids, f = active.
package t;

import java.util.ArrayList;
import java.util.List;

public class e_2 {
    public boolean f = true;
    public final Object b = new Object();
    public Object c;
    public int e;
    public final List d = new ArrayList();
}
