// Stand-in for CameraX's Threads.runOnMainSync runnable: runs the task, then counts the latch down.
package runnables;

import java.util.concurrent.CountDownLatch;

public class LatchRunnable implements Runnable {
    public final int kind;
    public final Runnable task;
    public final CountDownLatch latch;

    public LatchRunnable(int kind, Runnable task, CountDownLatch latch) {
        this.kind = kind;
        this.task = task;
        this.latch = latch;
    }

    @Override
    public void run() {
        task.run();
        latch.countDown();
    }
}
