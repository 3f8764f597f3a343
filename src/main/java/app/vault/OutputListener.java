package app.vault;

/**
 * The check handed to each step of a journal recovery: it asks the session's FlagCheck whether the
 * vault is still unlocked. kind only tags the step (0 completes, 1 to 4 roll back).
 */
public final class OutputListener implements kotlin.jvm.functions.Function0 {
    public final FlagCheck check;
    public final int kind;

    public OutputListener(FlagCheck check, int kind) {
        this.check = check;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return this.check.invoke();
    }
}
