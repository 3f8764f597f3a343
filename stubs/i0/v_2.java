// Stand-in for an R8 unboxed-enum helper (i0.v_2): b(value) gives the ordinal of a value stored as ordinal + 1.
package i0;

public final class v_2 {
    private v_2() {
    }

    public static int b(int value) {
        return value - 1;
    }
}
