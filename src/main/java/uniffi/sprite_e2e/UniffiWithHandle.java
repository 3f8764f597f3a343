package uniffi.sprite_e2e;

/** Marks the constructor that wraps a handle the library returned. */
public final class UniffiWithHandle {
    public static final UniffiWithHandle INSTANCE = new UniffiWithHandle();

    private UniffiWithHandle() {
    }
}
