package y0;

import app.runtime.DerivativeTask;
import app.runtime.VaultStore;

/**
 * A merged Runnable (R8 name y0.e_2) over two captured values, chosen by index. Index 10 runs a
 * prepare conversion job on the derivatives vault.
 */
public final class e_2 implements Runnable {
    public final int index;
    public final Object first;
    public final Object second;

    public e_2(int index, Object first, Object second) {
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
                throw new IllegalArgumentException("y0.e_2 index " + this.index);
        }
    }
}
