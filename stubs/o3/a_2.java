// Stand-in for Media3 Log (R8 name o3.a_2): q = w.
package o3;

public final class a_2 {
    private a_2() {}

    public static void q(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
