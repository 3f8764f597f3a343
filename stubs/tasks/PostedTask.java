// Stand-in for a library's merged posted runnable (invented name tasks.PostedTask).
package tasks;

public class PostedTask implements Runnable {
    public final int kind;
    public final Object target;

    public PostedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
