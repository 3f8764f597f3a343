// Stand-in for a CameraX error consumer (R8 name f1.x_2).
package f1;

public interface x_2 {
    void accept(Object error);
}
