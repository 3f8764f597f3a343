// Stand-in for CameraX AudioSourceAccessException (R8 name i1.d_2).
package i1;

public class d_2 extends Exception {
    public d_2(String message) {
        super(message);
    }
}
