package app.vault;

/**
 * States 0 and 1 behave the same; each calls VaultStore.launchSession once with the captured
 * owner, provider and request.
 */
public final class SessionLaunchCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int state;
    public final SessionHost owner;
    public final AccountProvider provider;
    public final Snapshot arg;

    public SessionLaunchCoroutine(SessionHost secureStore, AccountProvider accountProvider, Snapshot request, kotlin.coroutines.Continuation continuation, int i) {
        super(2, continuation);
        this.state = i;
        this.owner = secureStore;
        this.provider = accountProvider;
        this.arg = request;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        switch (this.state) {
            case 0:
                return ((SessionLaunchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            default:
                return ((SessionLaunchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    /**
     * The copy keeps owner, provider, request and state, so a restart runs the same launch.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        Snapshot request;
        switch (this.state) {
            case 0:
                request = this.arg;
                return new SessionLaunchCoroutine(this.owner, this.provider, request, continuation, 0);
            default:
                request = this.arg;
                return new SessionLaunchCoroutine(this.owner, this.provider, request, continuation, 1);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.state) {
            case 0:
                kotlin.ResultKt.throwOnFailure(result);
                return SessionHost.launchSession(this.owner, this.provider, this.arg);
            default:
                kotlin.ResultKt.throwOnFailure(result);
                return SessionHost.launchSession(this.owner, this.provider, this.arg);
        }
    }
}
