// Stand-in for CameraX AudioSource (R8 name i1.c_2): g = state (ordinal + 1), l = input, e.b = stop flag, d = stream, t = amplitude.
package i1;

import java.util.concurrent.atomic.AtomicBoolean;

public class c_2 {
    public int g = 1;
    public Object l;
    public final Flags e = new Flags();
    public m_2 d = new m_2();
    public double t;
    public int stopped;

    public void b(m1.u_2 input) {
        this.l = input;
    }

    public void e() {
        stopped++;
    }

    public void d(int state) {
        this.g = state;
    }

    public static class Flags {
        public final AtomicBoolean b = new AtomicBoolean();
    }
}
