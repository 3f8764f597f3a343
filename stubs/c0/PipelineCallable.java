// Stand-in for an unidentified library's merged suspend lambda (c0.PipelineCallable): kind 17 runs the session and returns whether it completed.
package c0;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public class PipelineCallable extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Object owner;
    public final y.Session session;
    public final int kind;

    public PipelineCallable(Object owner, y.Session session, Continuation completion, int kind) {
        super(2, completion);
        this.owner = owner;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new PipelineCallable(owner, session, completion, kind);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return ((PipelineCallable) create(scope, (Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        return Boolean.valueOf(session.a());
    }
}
