// Stand-in for a library's state-check throw helper (invented name errors.Failures).
package errors;

public class Failures {
    public static void fail(String value, String suffix, String prefix) {
        throw new IllegalStateException(prefix + value + suffix);
    }
}
