// Stand-in for a CameraX capture result frame (R8 name c0.q_2): s = its result values by key.
package c0;

import java.util.HashMap;
import java.util.Map;

public class q_2 {
    public final Map s = new HashMap();
}
