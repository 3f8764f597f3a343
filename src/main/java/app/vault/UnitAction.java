/*
 * Wraps a no-argument function so that invoking it calls VaultSync.requireUnlocked with that
 * function and returns Unit. Every switchKey value, including unlisted ones, takes the same path,
 * so the key does not change the outcome.
 */
package app.vault;

public final class UnitAction implements kotlin.jvm.functions.Function0 {
    public final int switchKey;
    public final kotlin.jvm.functions.Function0 target;

    public UnitAction(kotlin.jvm.functions.Function0 target, int switchKey) {
        this.switchKey = switchKey;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        kotlin.jvm.functions.Function0 target = this.target;
        switch (this.switchKey) {
            case 0:
                VaultSync.requireUnlocked(target);
                return unit;
            case 1:
                VaultSync.requireUnlocked(target);
                return unit;
            case 2:
                VaultSync.requireUnlocked(target);
                return unit;
            default:
                VaultSync.requireUnlocked(target);
                return unit;
        }
    }
}
