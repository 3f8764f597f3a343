// Stand-in for the camera_android_camerax pigeon's error logger (R8 name w9.d1_2): a(tag, error) logs a failed reply.
package w9;

public class d1_2 {
    public static void a(String where, Throwable error) {
        android.util.Log.e("CameraXPigeon", where + " failed", error);
    }
}
