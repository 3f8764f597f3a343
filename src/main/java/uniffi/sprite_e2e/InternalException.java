package uniffi.sprite_e2e;

/** A failure of the binding itself or a panic in the library, not one of the library's errors. */
public class InternalException extends Exception {
    public InternalException(String message) {
        super(message);
    }
}
