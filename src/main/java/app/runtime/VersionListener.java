package app.runtime;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Kind 7 keeps SpriteRuntime2.version current; a removed version reads as -1. */
public final class VersionListener implements Function1 {
    public final int kind;

    public VersionListener(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object version) {
        SpriteRuntime2.version = version != null ? ((Integer) version).intValue() : -1;
        return Unit.INSTANCE;
    }
}
