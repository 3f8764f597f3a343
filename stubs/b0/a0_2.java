// Stand-in for CameraPipe options (R8 name b0.a0_2): the executor and flag bits it was made with.
package b0;

import java.util.concurrent.Executor;

public class a0_2 {
    public final Executor a;
    public final int b;

    public a0_2(Executor executor, int flags) {
        this.a = executor;
        this.b = flags;
    }
}
