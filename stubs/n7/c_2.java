// Stand-in for a Play services logger (R8 name n7.c_2): b(message) logs.
package n7;

public class c_2 {
    public void b(String message) {
        android.util.Log.d("PlayServices", message);
    }
}
