package app.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * Gives the threads of an executor a name by mode; mode 1 is the end-to-end messaging thread.
 * The threads are daemons, so a waiting executor does not keep the process alive.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final int mode;

    public NamedThreadFactory(int mode) {
        this.mode = mode;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, mode == 1 ? "e2e" : "worker-" + mode);
        thread.setDaemon(true);
        return thread;
    }
}
