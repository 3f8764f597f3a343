// Stand-in for CameraX's merged FutureCallback class (invented name callbacks.IndexedCallback).
package callbacks;

public class IndexedCallback {
    public final int kind;
    public final Object target;

    public IndexedCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
