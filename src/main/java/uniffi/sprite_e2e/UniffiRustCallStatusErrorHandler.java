package uniffi.sprite_e2e;

/** Turns the error buffer of a failed call into the exception the call throws. */
public interface UniffiRustCallStatusErrorHandler<E extends Exception> {
    E lift(RustBuffer.ByValue errorBuf);
}
