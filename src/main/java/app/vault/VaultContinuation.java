package app.vault;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Launched by MainActivity.onStop while a document pick is outstanding (kind 9): the session stays
 * in the vault registry, so its checks keep passing and the picked document can still be delivered
 * to it when the app comes back.
 */
public final class VaultContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SyncSession session;
    public final int kind;

    public VaultContinuation(SyncSession session, Continuation completion, int kind) {
        super(2, completion);
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new VaultContinuation(this.session, completion, this.kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((VaultContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        if (!this.session.cancelled) {
            SessionHost.registry.add(this.session);
        }
        return Unit.INSTANCE;
    }
}
