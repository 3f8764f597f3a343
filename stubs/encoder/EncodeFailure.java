// Stand-in for CameraX's EncodeException (invented name encoder.EncodeFailure).
package encoder;

public class EncodeFailure extends Exception {
    public EncodeFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
