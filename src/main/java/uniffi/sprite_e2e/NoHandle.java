package uniffi.sprite_e2e;

/** Marks an object built without a native handle. */
public final class NoHandle {
    public static final NoHandle INSTANCE = new NoHandle();

    private NoHandle() {
    }
}
