// Stand-in for CameraX SequentialExecutor (R8 name i0.r): s = its lock, t = the executor it wraps.
package i0;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class r implements java.util.concurrent.Executor {
    public final Object s = new Object();
    public final ExecutorService t = Executors.newSingleThreadExecutor();

    @Override
    public void execute(Runnable command) {
        t.execute(command);
    }
}
