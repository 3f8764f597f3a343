// Stand-in for CameraPipe dependencies (R8 name b0.w_2): state lock, threads and config.
package b0;

public class w_2 {
    public final y.i_2 a;
    public final q9.g_2 b;
    public final e0.f_2 c;

    public w_2(y.i_2 stateLock, q9.g_2 threads, e0.f_2 config) {
        this.a = stateLock;
        this.b = threads;
        this.c = config;
    }
}
