package app.state;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An executor that runs its jobs one after another on {@link #threads} worker thread(s), so jobs
 * that share state (the echo fixtures) never overlap.
 */
public final class StateCell implements Executor {
    public final int threads;
    public final ExecutorService executor;

    public StateCell(int threads) {
        this.threads = threads;
        this.executor = Executors.newFixedThreadPool(threads, runnable -> {
            Thread thread = new Thread(runnable, "sprite-serial");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public void execute(Runnable command) {
        executor.execute(command);
    }
}
