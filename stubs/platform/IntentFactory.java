// Stand-in for CameraX's Threads.isMainThread (invented name platform.IntentFactory).
package platform;

public class IntentFactory {
    public static boolean isMainThread() {
        return android.os.Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
