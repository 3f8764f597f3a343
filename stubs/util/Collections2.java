// Stand-in for a CameraX helper that posts a task to an executor.
package util;

import java.util.concurrent.Executor;

public final class Collections2 {
    private Collections2() {}

    public static void post(Executor executor, Runnable task) {
        executor.execute(task);
    }
}
