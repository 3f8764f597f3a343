// Stand-in for an unidentified library's precondition helper (R8 name p7.t_2): a(message, ok) throws IllegalArgumentException(message) when ok is false.
package p7;

public final class t_2 {
    private t_2() {
    }

    public static void a(String message, boolean ok) {
        if (!ok) {
            throw new IllegalArgumentException(message);
        }
    }
}
