package app.vault;

/**
 * The check handed to vault work that no request owns (the background publish of a synced copy):
 * it holds while the host has not been released. kind only tags the caller.
 */
public final class VaultStoreCallback implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final SessionHost owner;

    public VaultStoreCallback(int kind, SessionHost owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(!this.owner.released);
    }
}
