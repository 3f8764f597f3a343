// Stand-in for a merged CameraX runnable (cases 16, 17, 21: completers of the shutdown, repository release and fetch futures).
package task;

public class Task implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public Task(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
    }
}
