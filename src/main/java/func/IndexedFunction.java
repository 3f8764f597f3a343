package func;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.functions.Function1;

/**
 * Small lambdas merged into one class, chosen by kind: 6 turns a byte into two lower-case hex
 * digits; 26 and 27 make a new generation counter (an AtomicLong at 0) for an engine id.
 */
public final class IndexedFunction implements Function1 {
    public final int kind;

    public IndexedFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 6:
                return String.format(Locale.ROOT, "%02x", (Byte) value);
            default:
                return new AtomicLong();
        }
    }
}
