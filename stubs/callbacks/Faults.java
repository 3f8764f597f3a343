// Stand-in for Dagger's Preconditions failure: a delegate set twice or read before it is set.
package callbacks;

public final class Faults {
    private Faults() {}

    public static void fail() {
        throw new IllegalStateException();
    }
}
