// Stand-in for CameraX's CameraXExecutors: the direct executor and the main-thread executor.
package concurrency;

import android.os.Handler;
import android.os.Looper;

import scheduling.Scheduler;

public final class SpriteSupport {
    private SpriteSupport() {}

    public static Scheduler backgroundExecutor() {
        return Runnable::run;
    }

    public static Scheduler mainExecutor() {
        Handler handler = new Handler(Looper.getMainLooper());
        return handler::post;
    }
}
