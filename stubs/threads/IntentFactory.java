// Stand-in for CameraX Threads (main thread checks).
package threads;

import android.os.Looper;

public final class IntentFactory {
    private IntentFactory() {}

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void checkMainThread() {
        if (!isMainThread()) throw new IllegalStateException("Not in application's main thread");
    }
}
