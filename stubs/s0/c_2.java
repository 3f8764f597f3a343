// Stand-in for a cancellable posted task (R8 name s0.c_2): s holds the runnable until the first run or cancel takes it.
package s0;

public class c_2 implements Runnable {
    public final java.util.concurrent.atomic.AtomicReference s = new java.util.concurrent.atomic.AtomicReference();

    @Override
    public void run() {
        Object task = s.getAndSet(null);
        if (task instanceof Runnable) {
            ((Runnable) task).run();
        }
    }
}
