package executors;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs submitted work one item at a time, in order, on a single daemon thread. */
public final class SerialQueue {
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "sprite-model-copy");
        thread.setDaemon(true);
        return thread;
    });

    public void submit(Runnable task) {
        executor.execute(task);
    }
}
