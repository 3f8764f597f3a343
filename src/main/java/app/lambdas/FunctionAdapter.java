package app.lambdas;

import java.util.function.Function;

import kotlin.jvm.functions.Function1;

/**
 * The app's java.util.function.Function wrappers over a Kotlin function (merged by kind; every
 * kind calls the wrapped function), as ConcurrentHashMap.computeIfAbsent takes them.
 */
public final class FunctionAdapter implements Function {
    public final int kind;
    public final Function1 function;

    public FunctionAdapter(int kind, Function1 function) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public Object apply(Object value) {
        return function.invoke(value);
    }
}
