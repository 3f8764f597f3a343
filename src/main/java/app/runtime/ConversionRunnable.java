package app.runtime;

/**
 * A merged Runnable over two captured values, chosen by index. Index 10 runs a
 * prepare conversion job on the derivatives vault.
 */
public final class ConversionRunnable implements Runnable {
    public final int index;
    public final Object first;
    public final Object second;

    public ConversionRunnable(int index, Object first, Object second) {
        this.index = index;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 10:
                ((VaultStore) this.first).runConversion((DerivativeTask) this.second);
                return;
            default:
                throw new IllegalArgumentException("ConversionRunnable index " + this.index);
        }
    }
}
