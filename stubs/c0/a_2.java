// Stand-in for a CameraX camera-pipe state predicate (R8 name c0.a_2): a suspend (state) -> Boolean that settles on the first state.
package c0;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public class a_2 implements Function2<Object, Continuation<? super Boolean>, Object> {
    public final int kind;

    public a_2(int kind, Continuation<?> completion, int arity) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object state, Continuation<? super Boolean> continuation) {
        return Boolean.TRUE;
    }
}
