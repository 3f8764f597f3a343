package uniffi.sprite_e2e;

/** The library's top-level functions and the call-status check every call goes through. */
public final class Sprite_e2eKt {
    private Sprite_e2eKt() {
    }

    /**
     * Returns on success; else throws what the handler lifts from an error, or InternalException for
     * a panic (with its message when the library sent one). The exceptions are thrown undeclared.
     */
    public static <E extends Exception> void uniffiCheckCallStatus(UniffiRustCallStatusErrorHandler<E> handler, UniffiRustCallStatus status) {
        if (status.isSuccess()) {
            return;
        }
        if (status.isError()) {
            throw sneakyThrow(handler.lift(status.error_buf));
        }
        if (status.isPanic()) {
            if (status.error_buf.len > 0) {
                throw sneakyThrow(new InternalException(FfiConverterString.INSTANCE.lift(status.error_buf)));
            }
            throw sneakyThrow(new InternalException("Rust panic"));
        }
        throw sneakyThrow(new InternalException("Unknown rust call status: " + status.code));
    }

    /** The device id (a 36-character UUID string) that belongs to a 32-byte key. */
    public static String deviceIdForKey(byte[] key) {
        try {
            UniffiRustCallStatus status = new UniffiRustCallStatus();
            RustBuffer.ByValue value = UniffiLib.INSTANCE.uniffi_sprite_e2e_fn_func_device_id_for_key(FfiConverterByteArray.INSTANCE.lower(key), status);
            uniffiCheckCallStatus(UniffiNullRustCallStatusErrorHandler.INSTANCE, status);
            return FfiConverterString.INSTANCE.lift(value);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /** The library's name: the system property uniffi.component.sprite_e2e.libraryOverride, else the component's. */
    public static String findLibraryName(String componentName) {
        String override = System.getProperty("uniffi.component." + componentName + ".libraryOverride");
        return override != null ? override : componentName;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
