package playbackGeneration;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Kind 29 logs a native probe's output line. */
public final class ByteFormatter implements Function1 {
    public final int kind;

    public ByteFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object line) {
        Log.i("SpriteRuntime", "probe: " + line);
        return Unit.INSTANCE;
    }
}
