// Stand-in for an unidentified library's fault reporter (R8 name k4.c_2): n() logs that a document could not be opened, and the caller goes on.
package k4;

public final class c_2 {
    private c_2() {
    }

    public static void n() {
        android.util.Log.w("c_2", "document could not be opened", new java.io.FileNotFoundException());
    }
}
