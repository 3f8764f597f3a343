// Stand-in for R8's outlined string builders: the pieces joined in order.
package app.mls;

public final class Builders {
    private Builders() {}


    public static String stateName(Object state) {
        return String.valueOf(state);
    }

    public static void logMessage(String prefix, String message, String tag) {
        android.util.Log.w(tag, prefix + message);
    }
}
