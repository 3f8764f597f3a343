// Stand-in for CameraX CameraPipe (R8 name b0.b0_2): c = lock, d = shut down, a.e = the scope to close.
package b0;

import java.util.concurrent.atomic.AtomicReference;

public class b0_2 {
    public final Object c = new Object();
    public boolean d;
    public final Scope a = new Scope();

    public f0.b_2 c(l_2 config, q_2 id) {
        return new f0.b_2(config, id);
    }

    public static class Scope {
        public final AtomicReference e = new AtomicReference(new g0.g_2());
    }
}
