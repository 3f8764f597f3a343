// Stand-in for CameraX ImageCaptureException (R8 name i0.c1_2): an error code, a message and a cause.
package i0;

public class c1_2 extends Exception {
    public final int a;

    public c1_2(int code, String message, Throwable cause) {
        super(message, cause);
        this.a = code;
    }
}
