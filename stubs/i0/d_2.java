// Stand-in for CameraX Logger (R8 name i0.d_2): t(tag, message, error) logs an error.
package i0;

public final class d_2 {
    private d_2() {
    }

    public static boolean C(String tag) {
        return android.util.Log.isLoggable(tag, android.util.Log.DEBUG);
    }

    public static boolean F() {
        return android.util.Log.isLoggable("CXCP", android.util.Log.INFO);
    }

    public static void t(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }
}
