// Stand-in for androidx.core ActivityRecreator merged runnable (kind, callbacks, token).
package tasks;

public final class BoundRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public BoundRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (first instanceof compat.RelaunchLifecycleCallbacks) {
            ((compat.RelaunchLifecycleCallbacks) first).activity = null;
        }
    }
}
