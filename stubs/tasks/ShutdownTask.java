// Stand-in for a CameraX shutdown runnable (case 10: the camera coordinator's shutdown).
package tasks;

public class ShutdownTask implements Runnable {
    public final int kind;
    public final Object target;

    public ShutdownTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
