// Stand-in for a library helper that rethrows a failed close unchecked.
package files;

public final class FileErrors {
    private FileErrors() {}

    public static void rethrow(Exception failure) {
        throw new IllegalStateException(failure);
    }
}
