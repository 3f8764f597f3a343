package app.vault;

// Pigeon reply callbacks, by kind. Kind 12 answers JavaScriptChannel.postMessage, whose reply
// (a kotlin.Result of Unit) needs nothing done.
public final class CallbackTask implements kotlin.jvm.functions.Function1 {
    public final int kind;

    public CallbackTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object result) {
        return kotlin.Unit.INSTANCE;
    }
}
