package app.vault;

/**
 * Ten states, 0 to 9, all doing the same work: each calls provider.newRequest() once and returns
 * its result.
 */
public final class StateFetchCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final int state;
    public final AccountProvider provider;

    public StateFetchCoroutine(AccountProvider accountProvider, kotlin.coroutines.Continuation continuation, int i) {
        super(2, continuation);
        this.state = i;
        this.provider = accountProvider;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        switch (this.state) {
            case 0:
                return ((StateFetchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 1:
                return ((StateFetchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 2:
                return ((StateFetchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 3:
                return ((StateFetchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 4:
                return ((StateFetchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 5:
                return ((StateFetchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 6:
                return ((StateFetchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 7:
                return ((StateFetchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            case 8:
                return ((StateFetchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
            default:
                return ((StateFetchCoroutine) create(scope, (kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
        }
    }

    /**
     * The copy keeps the state. Any state above 8 becomes 9, which follows the same default path.
     */
    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        switch (this.state) {
            case 0:
                return new StateFetchCoroutine(this.provider, continuation, 0);
            case 1:
                return new StateFetchCoroutine(this.provider, continuation, 1);
            case 2:
                return new StateFetchCoroutine(this.provider, continuation, 2);
            case 3:
                return new StateFetchCoroutine(this.provider, continuation, 3);
            case 4:
                return new StateFetchCoroutine(this.provider, continuation, 4);
            case 5:
                return new StateFetchCoroutine(this.provider, continuation, 5);
            case 6:
                return new StateFetchCoroutine(this.provider, continuation, 6);
            case 7:
                return new StateFetchCoroutine(this.provider, continuation, 7);
            case 8:
                return new StateFetchCoroutine(this.provider, continuation, 8);
            default:
                return new StateFetchCoroutine(this.provider, continuation, 9);
        }
    }

    /**
     * The resumed result is passed to y.w_2.H before the request is created, in every state.
     */
    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.state) {
            case 0:
                kotlin.ResultKt.throwOnFailure(result);
                return this.provider.newRequest();
            case 1:
                kotlin.ResultKt.throwOnFailure(result);
                return this.provider.newRequest();
            case 2:
                kotlin.ResultKt.throwOnFailure(result);
                return this.provider.newRequest();
            case 3:
                kotlin.ResultKt.throwOnFailure(result);
                return this.provider.newRequest();
            case 4:
                kotlin.ResultKt.throwOnFailure(result);
                return this.provider.newRequest();
            case 5:
                kotlin.ResultKt.throwOnFailure(result);
                return this.provider.newRequest();
            case 6:
                kotlin.ResultKt.throwOnFailure(result);
                return this.provider.newRequest();
            case 7:
                kotlin.ResultKt.throwOnFailure(result);
                return this.provider.newRequest();
            case 8:
                kotlin.ResultKt.throwOnFailure(result);
                return this.provider.newRequest();
            default:
                kotlin.ResultKt.throwOnFailure(result);
                return this.provider.newRequest();
        }
    }
}
