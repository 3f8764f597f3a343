// Stand-in for a CameraX merged callback class (invented name camera.CallbackTask).
package camera;

public class CallbackTask {
    public final Object owner;
    public final Object target;
    public final int kind;
    public final boolean flag;

    public CallbackTask(Object owner, Object target, int kind, boolean flag) {
        this.owner = owner;
        this.target = target;
        this.kind = kind;
        this.flag = flag;
    }
}
