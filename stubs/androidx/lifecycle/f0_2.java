// Stand-in for a merged androidx/CameraX runnable (R8 name androidx.lifecycle.f0_2): kind 27 runs a pending CameraX callback task.
package androidx.lifecycle;

public class f0_2 implements Runnable {
    public final int kind;
    public final Object target;

    public f0_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 27) {
            ((m1.w_2) target).runs++;
        }
    }
}
