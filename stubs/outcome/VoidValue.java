// Stand-in for Kotlin's Unit as pigeon's void results carry it.
package outcome;

public final class VoidValue {
    public static final VoidValue INSTANCE = new VoidValue();

    private VoidValue() {}
}
