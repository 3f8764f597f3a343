// Stand-in for a mutable reference (CameraX).
package refs;

public class ValueHolder {
    public Object value;
}
