// Stand-in for an R8-outlined Media3 throw (u3.u_2.g): an argument that has no case.
package u3;

public final class u_2 {
    private u_2() {
    }

    public static void g() {
        throw new IllegalArgumentException();
    }
}
