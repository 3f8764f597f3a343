// Stand-in for CameraX's wrapping IllegalStateException (an interrupted wait on the main thread).
package errors;

public class IllegalStateFailure extends IllegalStateException {
    public IllegalStateFailure(Throwable cause) {
        super(cause);
    }
}
