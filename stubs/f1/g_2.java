// Stand-in for CameraX Recording internals (R8 name f1.g_2): B = the event listener.
package f1;

public class g_2 {
    public java.util.function.Consumer B = e -> { };
}
