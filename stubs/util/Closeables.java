// Stand-in for Media3's Assertions.checkArgument.
package util;

public final class Closeables {
    private Closeables() {}

    public static void check(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
