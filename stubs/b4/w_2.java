// Stand-in for a worker of an unidentified library (R8 name b4.w_2): V holds what S(group, P, flags) computed last.
package b4;

import java.util.concurrent.atomic.AtomicReference;

public class w_2 {
    public final AtomicReference V = new AtomicReference();
    public Object P;

    public Object S(q9.g_2 group, Object previous, int flags) {
        return group;
    }
}
