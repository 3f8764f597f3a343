// Stand-in for a serial executor (R8 name s0.g_2): runs the tasks one after another on the given executor.
package s0;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class g_2 implements Executor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;
    /** The queue as the merged drain task (app.vault.TaskDispatcher kind 17) reads it: s the queue and lock, v the state (1 idle, 4 running), w the run count. */
    public final ArrayDeque<Runnable> s = new ArrayDeque<>();
    public int v = 1;
    public long w;

    public g_2(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable command) {
        tasks.add(() -> {
            try {
                command.run();
            } finally {
                next();
            }
        });
        if (active == null) {
            next();
        }
    }

    private synchronized void next() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
