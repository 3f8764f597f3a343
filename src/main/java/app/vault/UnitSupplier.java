/*
 * Four preallocated instances cover kinds 0 to 3, so callers can share one object per kind rather
 * than constructing new ones; kind never changes the result.
 */
package app.vault;

// Shared no-op callbacks; every kind returns Unit.
public final class UnitSupplier implements kotlin.jvm.functions.Function0 {

    public static final UnitSupplier SLOT_ZERO = new UnitSupplier(0);
    public static final UnitSupplier SLOT_ONE = new UnitSupplier(1);
    public static final UnitSupplier SLOT_TWO = new UnitSupplier(2);
    public static final UnitSupplier SLOT_THREE = new UnitSupplier(3);

    public final int kind;

    /**
     * Any other kind also works and takes the default branch.
     */
    public UnitSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return kotlin.Unit.INSTANCE;
            case 1:
                return kotlin.Unit.INSTANCE;
            case 2:
                return kotlin.Unit.INSTANCE;
            default:
                return kotlin.Unit.INSTANCE;
        }
    }
}
