/*
 * Adapts a FlagCheck into a Kotlin no-argument function: invoke hands the flag to
 * VaultSync.requireUnlocked and returns Unit, so any exception from that check reaches whoever
 * invokes the action instead of a result.
 */
package app.vault;

// Both kinds run the same unlock check on the flag.
public final class CloseAction implements kotlin.jvm.functions.Function0 {

    public final int kind;
    public final FlagCheck flag;

    public CloseAction(FlagCheck flag, int kind) {
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                kotlin.text.Regex pattern = MemberVault.LOG_TAGS;
                VaultSync.requireUnlocked(flag);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                kotlin.text.Regex pattern = MemberVault.LOG_TAGS;
                VaultSync.requireUnlocked(flag);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
